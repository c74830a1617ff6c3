/*
 * The four HTTP verbs as a plain enum with no extra data.
 */
package com.garrotia.iotp.rest;

/**
 * REST请求方式
 */
public enum Method {
    GET, POST, PUT, DELETE
}
