/*
 * Reads and writes values in one private SharedPreferences file, picking the typed getter or
 * putter from the runtime class of the default or of the value. Writes use apply, so they go to
 * disk in the background after put returns.
 */
package hotspot.hotspotvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences存取工具类
 *
 */
public class SPUtil {
    private static final String FILE_NAME = "hotspotvpn";
    private static final SPUtil preferences = new SPUtil();

    public static SPUtil getPreferences() {
        return preferences;
    }

    private SharedPreferences getShared(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取：String(或null)、Integer、Boolean、Float、Long
     */
    public Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getShared(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Any other default, including null, is cast to String, so a default of another type such
        // as Double throws ClassCastException.
        return sp.getString(key, (String) defaultObject);
    }

    /**
     * 按值的类型保存，其他类型存为字符串
     */
    public void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getShared(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other objects are stored through toString, so reading them back needs a String
            // default. A null value clears the key, as putString with null does.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }
}
