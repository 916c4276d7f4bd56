// Stand-in for the AMap location SDK's AMapLocException (com.amap.api.location.core), which no registry serves: the
// outcome of a fix. Without a message it is success (error code 0); with one it is a failure (error code 1) that
// carries the message.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private final int errorCode;
    private final String errorMessage;

    public AMapLocException() {
        this.errorCode = 0;
        this.errorMessage = "success";
    }

    public AMapLocException(String errorMessage) {
        super(errorMessage);
        this.errorCode = 1;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
