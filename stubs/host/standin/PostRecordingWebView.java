// Host part: Robolectric's WebView shadow ignores postUrl; this one records the URL and form data
// and then treats the post as a page load, as a WebView would.
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PostRecordingWebView extends ShadowWebView {
    public String lastPostUrl;
    public byte[] lastPostData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        lastPostUrl = url;
        lastPostData = postData;
        // The post body is not passed on: the load that follows carries only the URL, so the page
        // sees what a plain load of that URL would give.
        loadUrl(url);
    }
}
