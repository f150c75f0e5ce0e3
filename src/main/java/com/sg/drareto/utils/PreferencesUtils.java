/*
 * Reads and writes key-value settings in a single private SharedPreferences file, exposing the key
 * names used with it as constants. Primitive values go through typed getters with fixed defaults
 * and a saveValue that dispatches on the runtime type. Arbitrary objects are Java-serialized,
 * Base64-encoded and held as strings; getObject reverses exactly what saveObject writes, so both
 * must agree on the key and the stored class. Every write commits synchronously.
 */
package com.sg.drareto.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferencesUtils {

    /**
     * Every method reads and writes this one file in private mode, so the values are visible only
     * to this app.
     */
    private static final String PROPERTIES_FILE_NAME = "charity_utils";

    public static final String MEMBER_INFO = "member_info";
    public static final String LOGIN_NAME = "login_name";
    public static final String LOGIN_PASS = "login_pass";
    public static final String GUIDE_STATUS = "guide_status";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String CITY_NAME = "city_name";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PROPERTIES_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        // commit writes to disk before returning, so the removal is seen by the next read.
        preferences.edit().remove(key).commit();
    }

    /**
     * Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing value;
     * reading a key saved with another type throws ClassCastException from SharedPreferences.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getInt(key, -1);
    }

    /**
     * Returns 0.0f for a missing key, the same as a stored zero.
     */
    public static float getFloatValue(Context context, String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getFloat(key, 0.0f);
    }

    /**
     * Returns null for a missing key; a key written by saveObject comes back here as its Base64
     * text.
     */
    public static String getStringValue(Context context, String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(key, null);
    }

    /**
     * Returns false for a missing key, so an unset flag reads as off.
     */
    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getBoolean(key, false);
    }

    /**
     * 保存配置项，参数类型限于：String，Integer，Long，Boolean，Float，Double
     * @param context
     * @param key
     * @param value
     */
    public static void saveValue(Context context, String key, Object value) {
        // A null value leaves any existing entry untouched rather than clearing it; remove is the
        // way to delete a key.
        if (value == null) {
            return;
        }

        SharedPreferences preferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            editor.putInt(key, Integer.parseInt(value.toString()));
        } else if (value instanceof Long) {
            // A Long is stored as a long, though none of the getters here reads longs back.
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
        } else if (value instanceof Float || value instanceof Double) {
            // A Double is narrowed to float through its string form, keeping about seven
            // significant digits: 113.123456789 becomes roughly 113.12346.
            editor.putFloat(key, Float.parseFloat(value.toString()));
        }
        // A value of any other type adds nothing to the editor, so this commit writes no change.
        editor.commit();
    }

    /**
     * 根据key获取持久化的对象
     *
     * @param context context
     * @param key     The name of the preference to retrieve.
     * @return obj
     */
    public static <T> T getObject(Context context, String key) {
        T obj = null;
        String objectVal = getSharedPreferences(context).getString(key, null);
        if (null != objectVal) {
            // Base64.DEFAULT decoding accepts the line breaks that saveObject's DEFAULT encoding
            // inserts.
            byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                bais = new ByteArrayInputStream(buffer);
                ois = new ObjectInputStream(bais);
                // The cast is unchecked, so a wrong T surfaces as a ClassCastException at the
                // caller's assignment, not here.
                obj = (T) ois.readObject();
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (null != ois) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != bais) {
                    try {
                        bais.close();
                    } catch (IOException bae) {
                        bae.printStackTrace();
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Serializes a value, stores it Base64-encoded under the given key and commits it.
     *
     * @param context   context
     * @param key       The name of the preference to modify.
     * @param serialize The new value for the preference.
     */
    public static void saveObject(Context context, String key, Object serialize) {
        // serialize must implement Serializable; otherwise writeObject throws
        // NotSerializableException, an IOException caught below, and nothing is stored.
        ObjectOutputStream oos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(serialize);
            // Base64 output is plain ASCII, so building the String with the default charset keeps
            // it intact for getObject to decode.
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            getSharedPreferences(context).edit().putString(key, objectVal).commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != oos) {
                try {
                    oos.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
