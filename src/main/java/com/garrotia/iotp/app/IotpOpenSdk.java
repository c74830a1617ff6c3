/*
 * Keeps the app key, app secret and user token in static fields, so every instance reads and
 * writes one shared copy; initIotpApp stores the key pair and always returns true, and setToken
 * stores any non-null token.
 */
package com.garrotia.iotp.app;

public class IotpOpenSdk {

    private static String token = null;    //应用登录成功后授权给SDK的令牌

    private static String appKey = null;
    private static String appSecret = null;

    public String getAppKey() {
        return appKey;
    }
    public String getAppSecret() {
        return appSecret;
    }

    public String getToken() {
        return token;
    }

    /**
     * 对IOTP进行初始化，保存APP的授权信息，目前固定返回成功
     * @param key APP标识
     * @param secret APP密钥
     * @return  成功失败标识
     */
    public boolean initIotpApp(String key, String secret) {
        appKey = key;
        appSecret = secret;
        return true;
    }

    /**
     * 接受应用对用户信息设置
     * @param tokenId 用户授权码，为null时不保存
     * @return 成功失败标识
     */
    public boolean setToken(String tokenId) {
        if (null == tokenId) {
            return false;
        }
        // A later non-null value replaces the earlier token.
        token = tokenId;
        return true;
    }
}
