package com.videogo.exception;

// Stand-in for the Ezviz open SDK's BaseException: a failed SDK or cloud call with its error code.
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message + " (" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
