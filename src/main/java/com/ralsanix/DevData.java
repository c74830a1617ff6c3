package com.ralsanix;

import java.io.Serializable;

/**
 * Serializable holder of three strings. The fields are package-private, so com.ralsanix classes may
 * set them without the setters.
 */
public class DevData implements Serializable {
    String PId;
    String macStr;
    String devKey;

    public void setPId(String value){
        PId=value;
    }
    public String getPId(){
        return PId;
    }

    public void setMacStr(String value){
        macStr=value;
    }
    public String getMacStr(){
        return macStr;
    }

    public void setDevKey(String value){
        devKey=value;
    }
    public String getDevKey(){
        return devKey;
    }
}
