/*
 * Static helpers for the tracking code: null-safe string and JSON checks, locale-fixed formatting,
 * MD5 hex digests, reflection over public fields, and validation of event names and parameters.
 * isValidTransType and isValidTransParam both match names against namePattern, log the first
 * failure through Logger and return false. The class holds no mutable state.
 */
package app.fix;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    /**
     * 判断字符串有值
     */
    public static boolean isNotEmpty(String value) {
        // True for any non-null string of length one or more, so a whitespace-only string such as
        // " " counts as having a value.
        return (null != value) && (!value.equals(""));
    }


    /**
     * String类型数组有值
     */
    public static boolean hasElements(String[] value) {
        return (null != value) && (value.length > 0);
    }


    /**
     * JSONArray有值
     */
    public static boolean hasElements(JSONArray array) {
        return (null != array) && (array.length() > 0);
    }


    /**
     * JSONObject有key
     */
    public static boolean hasKeys(JSONObject jsonObject) {
        return (null != jsonObject) && (jsonObject.length() > 0);
    }


    public static String format(String format, Object... args) {
        // Pins Locale.US so output does not vary with the device locale: format("%.1f", 1.5) gives
        // "1.5" where some locales would write "1,5".
        return String.format(Locale.US, format, args);
    }


    /**
     * 字符串安全转小写
     */
    public static String toLowerSafe(String value) {
        // Null and empty input both give an empty string, so callers can chain string calls
        // without their own null check.
        return isNotEmpty(value) ? value.toLowerCase() : "";
    }


    /**
     * 计算字符串的MD5，返回小写十六进制字符串；出错时返回空字符串
     */
    public static String md5(String value) {
        // If the digest or UTF-8 is unavailable, bytes stays empty, the hex loop runs zero times
        // and the result is empty.
        byte[] bytes = new byte[0];
        try {
            bytes = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Logger.logException("md5(): NoSuchAlgorithmException: ", e);
        } catch (UnsupportedEncodingException e) {
            Logger.logException("md5(): UnsupportedEncodingException: ", e);
        }

        char[] hexDigit = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // Two hex characters per byte; a 16-byte MD5 digest gives 32 characters.
        char[] chararray = new char[bytes.length << 1];
        int j = 0;

        for(int i = 0; i < bytes.length; ++i) {
            // The masks 240 and 15 take the unsigned high and low nibbles, so negative bytes still
            // index the table: byte -93 gives 160>>>4 = 10, 'a', then 3, '3'.
            chararray[j++] = hexDigit[(bytes[i] & 240) >>> 4];
            chararray[j++] = hexDigit[bytes[i] & 15];
        }

        return new String(chararray);
    }


    /**
     * 合法的正则校验
     * 字母(a-zA-Z)+数字(0-9)+下划线(_): 长度不大于255
     */
    public static final Pattern namePattern = Pattern.compile("^([a-zA-Z][a-zA-Z\\d_]{0,254})$", Pattern.CASE_INSENSITIVE);


    /**
     * transType 是否合法
     * @return true:合法； false:不合法
     */
    public static boolean isValidTransType(String transType) {
        // The emptiness check runs first, so a null name gets its own message and never reaches
        // the matcher.
        if(!CommonUtils.isNotEmpty(transType)){
            Logger.logError("QiLinTrans SDK 数据上报transType不能为空");
            return false;
        }

        // namePattern accepts a letter followed by up to 254 letters, digits or underscores: "a_1"
        // passes, "1a" and "a-b" fail.
        if(!namePattern.matcher(transType).matches()){
            Logger.logError("QiLinTrans SDK 数据上报transType只能包含字母、数字或下划线，且必须以字母开头，最大长度为255");
            return false;
        }

        return true;
    }


    /**
     * transParam是否合法
     * @return true:合法； false:不合法
     */
    public static boolean isValidTransParam(JSONObject transParam) {
        if (transParam.length() == 0) {
            return true;
        }
        // The first bad key or value ends the scan with false, so later problems are not logged.
        Iterator<String> keys = transParam.keys();
        String key;
        while (keys.hasNext()) {
            key = keys.next();
            if (!CommonUtils.isNotEmpty(key)) {
                Logger.logError("QiLinTrans SDK 数据上报transParam参数的key不能为空");
                return false;
            }
            if (!namePattern.matcher(key).matches()) {
                Logger.logError("QiLinTrans SDK 数据上报transParam只能包含字母、数字或下划线，且必须以字母开头，最大长度为255");
                return false;
            }
            try {
                Object val = transParam.get(key);
                // JSONObject.NULL is none of these types, so a key mapped to JSON null fails;
                // nested JSONObject values pass without their contents being checked.
                if (!((val instanceof String) || (val instanceof Number) || (val instanceof Boolean) || (val instanceof JSONArray) || (val instanceof JSONObject))) {
                    Logger.logError(format("QiLinTrans SDK 数据上报transParam只能为String、Number、Boolean、JSONArray、JSONObject。key=%s,value=%s", key, val.toString()));
                    return false;
                }

                if (val instanceof JSONArray) {
                    JSONArray array = (JSONArray) val;
                    for (int i = 0; i < array.length(); i++) {
                        Object item = array.get(i);
                        // Array items must be scalars, so an array holding an array or object
                        // fails.
                        if (!((item instanceof String) || (item instanceof Number) || (item instanceof Boolean))) {
                            Logger.logError(format("QiLinTrans SDK 数据上报transParam参数中某个元素为JSONArray，则JSONArray中每个元素必须是String、Number、Boolean。key=%s,value=%s", key, val.toString()));
                            return false;
                        }
                    }
                    // Items must also share the first item's kind, with all Number types counted
                    // as one: [1, 2.5] passes, ["1", 2] fails. Arrays of zero or one item skip
                    // this.
                    if (array.length() > 1) {
                        Object firstItem = array.get(0);
                        for (int i = 0; i < array.length(); i++) {
                            Object item = array.get(i);
                            if ((!(item instanceof String && firstItem instanceof String)) && (!(item instanceof Number && firstItem instanceof Number)) && (!(item instanceof Boolean && firstItem instanceof Boolean))) {
                                Logger.logError("QiLinTrans SDK 数据上报transParam参数中国呢某个元素为JSONArray，则JSONArray中元素类型必须相同");
                                return false;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.logError(format("UnException trans param key = '%s'", e));
                return false;
            }
        }
        return true;
    }


    /**
     * 获取当前时间戳，毫秒
     */
    public static long currentTimeMillis() {
        return new Date().getTime();
    }


    /**
     * 生成参数字符串
     */
    public static String buildQueryParam(String key, String value) {
        // Both parts must be non-empty or nothing is appended; they are joined as given, so ("a",
        // "1") yields "&a=1".
        if (isNotEmpty(key) && isNotEmpty(value)) {
            return "&" + key + "=" + value;
        } else {
            return "";
        }
    }


    /**
     * 转换JSONObject,如果字符串为null，返回一个空的JSONObject
     * @throws JSONException
     */

    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        // Only null gets an empty object; other text is parsed, and malformed text throws
        // JSONException to the caller.
        if (null == jsonString) {
            return new JSONObject();
        } else {
            return new JSONObject(jsonString);
        }
    }


    public static String reverseString(String str) {
        // Null and empty input return null, not an empty string; otherwise "abc" becomes "cba".
        if (!CommonUtils.isNotEmpty(str)) {
            return null;
        } else {
            StringBuffer sb = new StringBuffer(str);
            sb.reverse();
            return sb.toString();
        }
    }

    /**
     * string 比较 第一个是否小于第二个
     */
    public static boolean isLessThan(String firstString, String secondString) {
        // compareTo orders by UTF-16 code units, so "B" is less than "a" and "10" is less than
        // "9".
        if(firstString.compareTo(secondString) < 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Collects toString of every non-null public field from getFields, inherited and static
     * included, and tests value against them; non-public fields are not seen.
     */
    public static boolean containsFieldValue(String value, Object object) {
        boolean flag = false;
        try {
            Set<String> set = new TreeSet<String>();
            for (Field field : object.getClass().getFields()) {
                Object fieldValue = field.get(object);
                if (fieldValue != null) {
                    set.add(fieldValue.toString());
                }
            }
            flag = set.contains(value);
        } catch (Exception e) {
            e.printStackTrace();
            flag = true;
        }
        return flag;
    }

    public static String nullToEmpty(String str) {
        String str_ret = "";
        if (str != null)
        {
            str_ret = str;
        }
        return str_ret;
    }
}
