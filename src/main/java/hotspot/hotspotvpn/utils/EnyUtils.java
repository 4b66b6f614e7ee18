/*
 * String helpers: xorPass XORs every character of a string with the first character of a key,
 * getSecretStr derives a chain of characters from a cuid and hashes it together with a time value,
 * and getMd5 turns a string into lowercase hex MD5.
 */
package hotspot.hotspotvpn.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 数据验证 string处理等工具类
 *
 */
public class EnyUtils {
    /**
     * 异或密钥 返回加密字符串
     */
    public static String xorPass(String cuid, String ss) {
        StringBuffer result = new StringBuffer();
        // An empty key returns ss unchanged, and an empty ss with a non-empty key returns "". XOR
        // with one character undoes itself, so calling xorPass twice with the same key restores
        // the text.
        if (cuid.length() > 0) {
            if (ss.length() <= 0) {
                return "";
            }
            for (int i = 0; i < ss.length(); i++) {
                result.append((char) (ss.charAt(i) ^ cuid.charAt(0)));
            }
            return result.toString();
        }
        return ss;
    }

    /**
     * 由cuid和时间生成md5字符串
     */
    public static String getSecretStr(String cuid, int time) {
        String tar = "";
        int value = 1;
        for (int i = 0; i < cuid.length(); i++) {
            // Each step multiplies the character code by the previous value modulo 121, so every
            // output character is 0 to 120. Example: cuid "ab" gives 97, then 98*97 = 9506 % 121 =
            // 68, so tar is "aD".
            value = Integer.valueOf(cuid.charAt(i)) * value % 121;
            tar += (char) value;
        }
        return getMd5(tar + Integer.toString(time));
    }

    /**
     * Builds the same chain as the int overload, but appends the time text as given.
     */
    public static String getSecretStr(String cuid, String time) {
        String tar = "";
        int value = 1;
        for (int i = 0; i < cuid.length(); i++) {
            value = Integer.valueOf(cuid.charAt(i)) * value % 121;
            tar += (char) value;
        }
        return getMd5(tar + time);
    }

    /**
     * 获取md5
     */
    public static String getMd5(String str) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // getBytes() uses the platform default charset, so non-ASCII input is hashed in that
        // encoding.
        byte[] bs = md5.digest(str.getBytes());
        StringBuilder sb = new StringBuilder(40);
        for (byte x : bs) {
            // Bytes below 0x10 get a leading zero, so each byte gives two hex digits and the
            // result is always 32 characters.
            if ((x & 0xff) >> 4 == 0) {
                sb.append("0").append(Integer.toHexString(x & 0xff));
            } else {
                sb.append(Integer.toHexString(x & 0xff));
            }
        }
        return sb.toString();
    }
}
