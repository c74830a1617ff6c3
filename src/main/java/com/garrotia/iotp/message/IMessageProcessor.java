/*
 * Callers tell concurrent answers apart by the reqCode they submitted with.
 */
package com.garrotia.iotp.message;

/**
 * REST请求结果回调
 */
public interface IMessageProcessor {

    void onSuccess(int errCode, String respMsg, int reqCode);

    void onError(int errCode, String respMsg, int reqCode);
}
