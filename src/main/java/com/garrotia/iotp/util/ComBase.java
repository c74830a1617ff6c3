/*
 * Singleton helpers that convert between HashMap and JSON text and re-decode a string as UTF-8.
 * tranToJson builds a JSONObject from the map entries, while transHashMap parses JSON and keeps
 * only scalar values, each stored as its string form.
 */
package com.garrotia.iotp.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ComBase {

    private static ComBase instance = new ComBase();

    private static String TAG = "ComBase";

    private ComBase() {
    }

    public static ComBase getInstance() {
        return instance;
    }

    /**
     * Returns an empty string both for a null map and when any put throws, dropping the partly
     * built object, so callers cannot tell the two cases apart.
     */
    public String tranToJson(HashMap body) {
        if (null != body) {
            Iterator<String> itor = body.keySet().iterator();
            JSONObject jsonObject = new JSONObject();
            while (itor.hasNext()) {
                String key = itor.next();
                try {
                    jsonObject.put(key, body.get(key));
                } catch (JSONException e) {
                    Log.e(TAG, " Map对像转成Json String 异常");
                    e.printStackTrace();
                    return "";
                }
            }
            return jsonObject.toString();
        } else {
            return "";
        }
    }

    /**
     * Recovers text whose UTF-8 bytes were decoded as ISO-8859-1: the two chars 0xC3 0xA9 become
     * é. The result is empty only if a charset lookup fails; a null argument throws
     * NullPointerException.
     */
    public String transferUTF8(String sourceMsg) {
        String desHoursJson = "";
        try {
            desHoursJson = new String(sourceMsg.getBytes("iso-8859-1"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return desHoursJson;
    }

    //Json串转成Map对象，只保留布尔、数字和字符串类型的值
    public HashMap transHashMap(String json) {
        HashMap returnMap = new HashMap();
        // Null input gives an empty map, but text that fails to parse gives null, so callers must
        // check for both.
        if (null == json) {
            return returnMap;
        }

        try {
            JSONObject mapJsonObject = new JSONObject(json);
            Iterator<String> iterator = mapJsonObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                // Nested objects, arrays and JSONObject.NULL match none of the three tests below
                // and are left out.
                Class objectClass = mapJsonObject.get(key).getClass();

                boolean isReturnObject = Boolean.class.isAssignableFrom(objectClass) ||
                        boolean.class.isAssignableFrom(objectClass);

                boolean isReturnObjectBtye = Byte.class.isAssignableFrom(objectClass) ||
                        byte.class.isAssignableFrom(objectClass) ||
                        Long.class.isAssignableFrom(objectClass) ||
                        long.class.isAssignableFrom(objectClass) ||
                        Float.class.isAssignableFrom(objectClass) ||
                        float.class.isAssignableFrom(objectClass) ||
                        Double.class.isAssignableFrom(objectClass) ||
                        double.class.isAssignableFrom(objectClass) ||
                        Short.class.isAssignableFrom(objectClass) ||
                        short.class.isAssignableFrom(objectClass) ||
                        Integer.class.isAssignableFrom(objectClass) ||
                        int.class.isAssignableFrom(objectClass) ||
                        Number.class.isAssignableFrom(objectClass);

                boolean isReturnObjectString =
                        String.class.isAssignableFrom(objectClass) ||
                                char.class.isAssignableFrom(objectClass) ||
                                Character.class.isAssignableFrom(objectClass);

                if (isReturnObject || isReturnObjectBtye || isReturnObjectString) {
                    // getString stores every kept value as text: true becomes "true", 5 becomes
                    // "5" and 1.5 becomes "1.5".
                    returnMap.put(key, mapJsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            returnMap = null;
            Log.e(TAG, "transHashMap error!");
        }
        return returnMap;

    }


}
