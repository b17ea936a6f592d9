/*
 * Result callback for uploading queued events. Success does nothing, and a failure only builds a
 * text message from the error code and exception.
 */
package app.tracking;

public final class UploadCallback implements com.app.support.ResultCallback {

    // methods
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onFailure(String code, Exception exception) {
        StringBuilder errorMessage = new StringBuilder("uploadEvent:onError errorCode=")
            .append(code).append(", ex=").append(exception);
    }
}
