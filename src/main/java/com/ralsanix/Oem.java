/*
 * Gson model of the OEM activation reply. It holds the app key and secret, the company key and
 * numeric code, and a nested company record with name, hotline and homepage.
 */
package com.ralsanix;

/**
 * OEM activation data (Gson: field names are the JSON keys).
 */
public class Oem {

    private String appKey;
    private String appSecret;
    private String companyKey;
    /**
     * An int key; it reads 0 when the reply omits it.
     */
    private int companyCode;
    private Company company;

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getCompanyKey() {
        return companyKey;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public Company getCompany() {
        return company;
    }

    /**
     * Nested company object; Gson leaves it null when the reply has no company key.
     */
    public static class Company {
        private String name;
        private String hotline;
        private String homepage;

        public String getName() {
            return name;
        }

        public String getHotline() {
            return hotline;
        }

        public String getHomepage() {
            return homepage;
        }
    }
}
