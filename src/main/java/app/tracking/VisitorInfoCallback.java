/*
 * Callback that receives a URL with visitor info appended and passes it to the tracker's parameter
 * object through onDispatched. A failure only builds a message from the error code and name.
 */
package app.tracking;

import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.app.tracking.Tracker;

public final class VisitorInfoCallback implements AdobeCallbackWithError {

    // methods
    @Override
    public final void fail(AdobeError adobeError) {
        StringBuilder errorMessage = new StringBuilder("appendVisitorInfoForURL:onError");
        errorMessage.append(" errorCode: ").append(adobeError.getErrorCode())
            .append(", adobeErorr Name: ").append(adobeError.getErrorName());
    }

    @Override
    public final void call(Object object) {
        // The result is cast to String, so a result of any other type throws ClassCastException.
        final String url = (String)object;
        Tracker.getInstance().parameter.onDispatched(url);
    }
}
