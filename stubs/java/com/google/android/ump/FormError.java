// Stand-in for the User Messaging Platform (not rebuilt): consent is not required; the info update succeeds, ads may be requested, the form callback gets no error.
// FormError: an error code and message (never produced here).
package com.google.android.ump;

public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
