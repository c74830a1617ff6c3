/*
 * Names HTTP result events by their integer codes and maps codes back to constants.
 */
package com.norrolor.http;

/**
 * http请求接口 枚举事件
 */

public enum HttpEvent {
    FailEvent(4000),
    SuccessEvent(40001),//操作成功
    GetShareInfoEvent(40002),//获取分享的内容
    ;
    public int mInt;
    HttpEvent(int i) {
        mInt = i;
    }
    public int getInt() {
        return mInt;
    }
    public void setInt(int mInt) {
        this.mInt = mInt;
    }
    /**
     * Linear scan over all constants; an unknown code such as 12345 falls back to FailEvent.
     * setInt changes the code a lookup matches.
     */
    public static HttpEvent intMapValue(int value){
        for (HttpEvent e :values()){
            if(value == e.getInt()){
                return e;
            }
        }
        return FailEvent;
    }

}
