// Stand-in for the LeanCloud Android SDK class com.avos.avoscloud.AVException: an error code from
// the backend stand-in (e.g. 210 wrong password, 211 unknown user) or 100 when it cannot be reached.
package com.avos.avoscloud;

public class AVException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
