/*
 * Result callback for Audience.signalWithData. Success is ignored, and a failure only builds a
 * text message from the error code and name.
 */
package app.tracking;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;

public final class AudienceCallback implements AdobeCallbackWithError {

    // methods
    @Override
    public final void fail(AdobeError adobeError) {
        StringBuilder errorMessage = new StringBuilder("signalWithData:onError");
        errorMessage.append(" errorCode: ").append(adobeError.getErrorCode())
            .append(", adobeErorr Name: ").append(adobeError.getErrorName());
    }

    /**
     * The signal result carries nothing the caller uses.
     */
    @Override
    public final void call(Object object) {
        // nothing
    }
}
