/*
 * Lists HTTP event codes; intMapValue scans all constants for a matching code and falls back to
 * FailEvent, so an unlisted code such as 1 maps to FailEvent.
 */
package com.dradavex.http;

/**
 * 描述：Http事件
 */
public enum HttpEvent {

    FailEvent(4000),
    SuccessEvent(40001),
    GetShareInfoEvent(40002),// 获取分享占用
    ;

    public int mInt;

    HttpEvent(int mInt) {
        this.mInt = mInt;
    }

    public int getInt() {
        return mInt;
    }

    public void setInt(int mInt) {
        this.mInt = mInt;
    }
    public static HttpEvent intMapValue(int name_value){
        for (HttpEvent v:HttpEvent.values()){
            if (name_value==v.getInt()){
                return v;
            }
        }
        return FailEvent;
    }
}
