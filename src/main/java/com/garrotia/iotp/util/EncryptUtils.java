/*
 * Singleton that computes MD5 digests and HMAC-MD5/SHA256/SHA512 signatures over UTF-8 text and
 * renders the bytes as uppercase hex; the three HMAC wrappers differ only in the algorithm name
 * they pass to encryptHMAC.
 */
package com.garrotia.iotp.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static EncryptUtils instance = new EncryptUtils();
    private String charsetName = "UTF-8";

    private String md5Algorithm = "MD5";
    private String hmacMd5Algorithm = "HMACMD5";
    private String hmacSha256Algorithm = "HMACSHA256";
    private String hmacSha512Algorithm = "HMACSHA512";

    private EncryptUtils() {
    }

    public static EncryptUtils getInstance() {
        return instance;
    }

    /**
     * Masks each byte with 0xFF to stop sign extension and pads to two digits, so byte -1 gives FF
     * and 10 gives 0A; the output is twice as long as the input.
     */
    public String byte2hex(byte[] b) {

        StringBuilder sbDes = new StringBuilder();
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sbDes.append("0");
            }
            sbDes.append(tmp.toUpperCase());
        }
        return sbDes.toString();
    }

    /**
     * The key's UTF-8 bytes become the secret for the named algorithm; JCA name lookup ignores
     * case, so HMACSHA256 resolves. Lookup or init failures come back as IOException carrying the
     * original exception's text, while an empty key makes SecretKeySpec throw
     * IllegalArgumentException unwrapped.
     */
    public byte[] encryptHMAC(String data, String key, String type) throws IOException {
        try {
            SecretKey signingKey = new SecretKeySpec(key.getBytes(charsetName), type);
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);
            return mac.doFinal(data.getBytes(charsetName));
        } catch (GeneralSecurityException gse) {
            throw new IOException(gse.toString());
        }
    }

    public String encryptHmacMd5(String data, String key) throws IOException {
        return byte2hex(encryptHMAC(data, key, hmacMd5Algorithm));
    }

    public String encryptHmacSha256(String data, String key) throws IOException {
        return byte2hex(encryptHMAC(data, key, hmacSha256Algorithm));
    }

    public String encryptHmacSha512(String data, String key) throws IOException {
        return byte2hex(encryptHMAC(data, key, hmacSha512Algorithm));
    }

    public String encryptMD5(String text) throws UnsupportedEncodingException {
        String result = null;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(md5Algorithm);
        } catch (NoSuchAlgorithmException e) {
            // Returns null, not an exception, when MD5 is unavailable; otherwise the result is 32
            // hex characters.
            return result;
        }
        messageDigest.update(text.getBytes(charsetName));

        result = byte2hex(messageDigest.digest());

        return result;
    }
}
