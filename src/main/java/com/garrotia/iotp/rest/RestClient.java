/*
 * Turns a Request into a task on the MyExecutors singleton, choosing a numeric task kind from the
 * request's method and passing the event code, URL parameters, body and callback through.
 */
package com.garrotia.iotp.rest;

import com.garrotia.iotp.message.IMessageProcessor;
import com.garrotia.iotp.util.MyExecutors;

import java.util.HashMap;

/**
 * 发起REST请求客户端交互端口
 */
public class RestClient {

    /**
     * Eager singleton; its constructor touches MyExecutors.getInstace() so that executor exists
     * once this class is loaded.
     */
    private static RestClient instance = new RestClient();

    private RestClient() {
        MyExecutors.getInstace();
    }

    public static RestClient getI() {
        return instance;
    }

    /**
     * 向服务器发起REST风格的请求
     * @param request 交互传递的信息，统一的事件数据封装
     * @param callback 回调,接受处理结果信息
     */
    public void doAction(final Request request, final IMessageProcessor callback) {
        // A null request is dropped without calling the callback.
        if (null != request) {
            int reqType = request.getEventCode();
            String curUrl = request.getUrlParas();
            HashMap body = request.getBody();

            // A null method makes this switch throw NullPointerException.
            switch (request.getMethod()) {
            case GET:
                // 业务传递事件
                MyExecutors.getInstace().submit(4, reqType, curUrl, body, callback);
                break;
            case POST:
                // 业务传递事件
                MyExecutors.getInstace().submit(1, reqType, curUrl, body, callback);
                break;
            case PUT:
                // 业务传递事件
                MyExecutors.getInstace().submit(3, reqType, curUrl, body, callback);
                break;
            case DELETE:
                // 业务传递事件
                MyExecutors.getInstace().submit(2, reqType, curUrl, null, callback);
                break;
            default:
                break;
            }
        }
    }
}
