// Stand-in for the Adobe SDK's error.
package com.adobe.marketing.mobile;

public final class AdobeError {
    public static final AdobeError UNEXPECTED_ERROR = new AdobeError("general.unexpected", 0);
    private final String name;
    private final int code;

    private AdobeError(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getErrorName() {
        return name;
    }

    public int getErrorCode() {
        return code;
    }
}
