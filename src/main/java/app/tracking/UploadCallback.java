package app.tracking;

/**
 * Result handler for the upload started by UploadTask; success needs no action.
 */
public final class UploadCallback implements com.e.a.e {

    // methods
    @Override
    public final void a() {
    }

    @Override
    public final void a(String code, Exception exception) {
        StringBuilder errorMessage = new StringBuilder("uploadEvent:onError errorCode=")
            .append(code).append(", ex=").append(exception);
    }
}
