/* Stand-in for the internal downloader com.ss.android.socialbase.downloader (not served): only the members this app calls. Downloads over HTTP with the app server mapping of basenetwork.ServerAddress. */
package com.ss.android.socialbase.downloader.exception;

/** A failed download: an error code and a message. */
public class BaseException extends Exception {
    private final int errorCode;

    public BaseException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
