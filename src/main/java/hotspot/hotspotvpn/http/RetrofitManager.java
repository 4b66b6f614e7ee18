/*
 * Lazily builds one shared Retrofit with Gson conversion and RxJava call adapters; both methods
 * are synchronized, so concurrent first calls build only one instance.
 */
package hotspot.hotspotvpn.http;

import hotspot.hotspotvpn.GlobalUrl;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private static Retrofit retrofit;

    /**
     * Builds the Retrofit for GlobalUrl.SERVER_BASE on the first call and keeps returning it until
     * reset.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(GlobalUrl.SERVER_BASE)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * After reset the next getInstance builds a new instance, still from GlobalUrl.SERVER_BASE,
     * which is fixed once that class loads.
     */
    public static synchronized void reset() {
        retrofit = null;
    }
}
