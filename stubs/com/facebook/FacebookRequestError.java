// Stand-in for the Facebook SDK's FacebookRequestError: the code of a Graph answer's "error" object.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;

    public FacebookRequestError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
