/*
 * Produces a stable per-install device identifier and reads telephony and locale country codes.
 * generateID builds a UUID once per process under a class lock: from a saved preference if
 * present, else from ANDROID_ID, else from the telephony device id when READ_PHONE_STATE is
 * granted, else at random. It then saves the UUID so later runs reuse it, and getDeviceUuid also
 * caches the string form under a second preference key.
 */
package hotspot.hotspotvpn.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class DeviceCuidUtil {

    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Process-wide cache; once it is set, generateID returns it without reading preferences.
     */
    protected static UUID uuid;

    public static UUID generateID(Context context) {
        if (uuid == null) {
            // The outer check skips the lock after the first call; the inner check stops two
            // threads that both saw null from generating different ids.
            synchronized (DeviceCuidUtil.class) {
                if (uuid == null) {
                    // A saved id wins, so the value survives process restarts; UUID.fromString
                    // throws IllegalArgumentException if the stored text is not a UUID.
                    String id = (String) SPUtil.getPreferences().get(context, PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            // Any other ANDROID_ID is hashed into a name-based UUID, so the same
                            // value always gives the same UUID; this one value goes to the
                            // telephony fallback instead.
                            if (!"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));

                            } else {
                                if(ContextCompat.checkSelfPermission(context,Manifest.permission.READ_PHONE_STATE)==PackageManager.PERMISSION_GRANTED){
                                    final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                    // A missing device id, like a denied permission, leads to a
                                    // random UUID, which stays stable only because it is saved
                                    // below.
                                    uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                                } else {
                                    uuid = UUID.randomUUID();
                                }
                            }

                            // Runs after every branch above, random ones included, so the first
                            // result is the one kept.
                            SPUtil.getPreferences().put(context, PREFS_DEVICE_ID, uuid.toString());

                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
        }
        return uuid;
    }


    public static String getDeviceUuid(Context context){
        // "install" marks a value not yet set; it is replaced by the generateID string and stored,
        // so later calls return the saved value directly.
        String cuid= (String) SPUtil.getPreferences().get(context,"uuid","install");
        if("install".equals(cuid)){
            cuid=generateID(context).toString();
            SPUtil.getPreferences().put(context,"uuid",cuid);
        }
        return cuid;
    }

    public static String getNetMcc(Context context) {
        String strNetMcc = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            strNetMcc = tm.getNetworkOperator();
            // Keeps the first three digits of the operator code, the mobile country code: "31026"
            // gives "310". Shorter or empty values come back unchanged, and any exception leaves
            // the empty string.
            if (strNetMcc != null && !strNetMcc.isEmpty() && strNetMcc.length() >= 3) {
                strNetMcc = strNetMcc.substring(0, 3);
            }
        } catch (Exception ex) {
        }
        return strNetMcc;
    }

    public static String getSimMcc(Context context) {
        String strSimMcc = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Same trimming as getNetMcc, but from the SIM operator, so the two can differ when
            // the phone is roaming.
            strSimMcc = tm.getSimOperator();
            if (strSimMcc != null && !strSimMcc.isEmpty() && strSimMcc.length() >= 3) {
                strSimMcc = strSimMcc.substring(0, 3);
            }
        } catch (Exception ex) {
        }
        return strSimMcc;
    }

    public static String getCountryCode(Context context){
        // Country of the current configuration's locale, which is empty when the locale has no
        // region.
        return context.getResources().getConfiguration().locale.getCountry();
    }

}
