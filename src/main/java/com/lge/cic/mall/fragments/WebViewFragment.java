/*
 * Hosts web content in a WebView and routes page events through inner classes. onViewCreated binds
 * the views, configures the WebView and installs AppWebViewClient (URL routing, error page, SSL
 * dialog), DialogChromeClient (progress bar, JavaScript alert and confirm, geolocation prompt) and
 * a PaymentBridge that page scripts reach as "mobileandroid". AppWebViewClient tries its
 * UrlHandlers in order and stops at the first that returns true. The handlers share the fragment's
 * mWebView and paymentUrl. onDestroy detaches both clients before destroying the WebView.
 */
package com.lge.cic.mall.fragments;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.cic.mall.R;
import com.lge.cic.mall.app.MyApplication;
import com.lge.cic.mall.network.WebViewConfigurator;
import com.lge.cic.mall.network.web.LoadingWebViewClient;
import com.lge.cic.mall.network.web.SchemeHandler;
import com.lge.cic.mall.network.web.UrlCommand;
import com.lge.cic.mall.network.web.UrlHandler;
import com.lge.cic.mall.util.DialogUtils;
import com.lge.cic.mall.util.StringUtils;
import com.lge.cic.mall.util.WebUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WebViewFragment extends Fragment {
    /**
     * Bound in onViewCreated; the clients, handlers and bridge all reach it through the fragment.
     */
    @BindView(R.id.webView)
    WebView mWebView;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * TokenPostUrlHandler calls equals on this for every routed URL, so it must be non-null by the
     * first routed navigation.
     */
    String paymentUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Configuration is applied before the clients are installed and before any page loads.
        WebViewConfigurator.configure(mWebView);
        AppWebViewClient webViewClient = new AppWebViewClient();
        // The client drives this bar through its LoadingWebViewClient base; DialogChromeClient
        // also sets its progress.
        webViewClient.progressView = mProgressBar;
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new DialogChromeClient());

        // PaymentBridge methods marked @JavascriptInterface become callable from page JavaScript
        // as window.mobileandroid.
        mWebView.addJavascriptInterface(new PaymentBridge(), "mobileandroid");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both clients are inner classes that hold the fragment, so unsetting them drops those
        // references before the WebView is destroyed.
        mWebView.removeAllViews();
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        mWebView.destroy();
    }

    final class AppWebViewClient extends LoadingWebViewClient {
        /**
         * The order matters because the first handler returning true wins: an exact paymentUrl
         * match is checked before HttpUrlHandler would load it as a plain page, then webfunc
         * commands, then SchemeHandler last.
         */
        List<UrlHandler> urlHandlers = new ArrayList<>();

        public AppWebViewClient() {
            urlHandlers.add(new WebViewFragment.TokenPostUrlHandler());
            urlHandlers.add(new WebViewFragment.HttpUrlHandler());
            urlHandlers.add(new WebViewFragment.AppSchemeUrlHandler("webfunc"));
            // getActivity() is read when the client is built in onViewCreated, and SchemeHandler
            // keeps that activity.
            urlHandlers.add(new SchemeHandler(getActivity()));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // For example, an https URL other than paymentUrl is taken by HttpUrlHandler and
            // reloaded with loadUrl, while a URL starting with webfunc passes the first two and
            // reaches AppSchemeUrlHandler.
            for (UrlHandler handler : urlHandlers) {
                if (handler.handleUrl(view, url)) {
                    return true;
                }
            }
            // Only URLs that no handler accepted reach the LoadingWebViewClient default.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The handler list runs only in the String overload above; this overload defers
            // directly to the superclass.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures swap in the bundled error page; failed subresources leave
            // the current page as it is.
            if (request.isForMainFrame()) view.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling first means the load with the certificate error never proceeds, whatever
            // the dialog shows.
            handler.cancel();

            // With no error object there is nothing to report, so no dialog appears.
            if (error == null) {
                return;
            }

            try {
                URL url = new URL(StringUtils.toSafeString(error.getUrl()));
                new StringBuilder("<").append(url.getHost()).append('>');
            } catch (MalformedURLException e) {
            }

            // The message comes from a fixed string resource; the OK button has no listener and
            // only closes the dialog.
            String message = getString(R.string.error_dialog_message_ssl_cert_invalid);

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    final class DialogChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100 and goes straight into the bar.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the WebView the dialog is handled here; the script waits until
            // the JsResult is confirmed or cancelled.
            DialogInterface.OnClickListener listener = (dialog, which) -> handleAlertResult(result, dialog, which);
            showJsDialog(message, listener, null);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // One listener serves both buttons and branches on which.
            DialogInterface.OnClickListener listener = (dialog, which) -> handleConfirmResult(result, dialog, which);
            showJsDialog(message, listener, listener);
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // The origin is granted only when the positive button is chosen; retain is false, so
            // the answer is not kept for later prompts.
            DialogInterface.OnClickListener listener = (dialog, which) ->
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            // The prompt is the origin followed by a fixed question asking whether to allow
            // location use.
            showJsDialog(origin + "\n위치 정보 사용을 허용하시겠습니까?", listener, listener);
        }

        private void showJsDialog(String message, DialogInterface.OnClickListener positiveButtonListener,
                                  DialogInterface.OnClickListener negativeButtonListener) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(StringUtils.toSafeString(message))
                    .setPositiveButton(android.R.string.ok, positiveButtonListener);
            // The alert passes no negative listener, so it shows OK only; confirm and geolocation
            // get OK and Cancel.
            if (negativeButtonListener != null) {
                builder = builder.setNegativeButton(android.R.string.cancel, negativeButtonListener);
            }
            // Not cancelable, so back or an outside tap cannot close it without a button, which
            // would leave the JsResult or geolocation callback unanswered.
            builder.setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .create()
                    .show();
        }

        private void handleAlertResult(JsResult result, DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                result.confirm();
            }
        }

        /**
         * OK confirms and Cancel cancels; a neutral or any other value leaves the result
         * unanswered.
         */
        private void handleConfirmResult(JsResult result, DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    result.confirm();
                    return;
                case DialogInterface.BUTTON_NEGATIVE:
                    result.cancel();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                default:
                    break;
            }
        }
    }

    final class PaymentBridge {
        /**
         * Called from page JavaScript on a WebView background thread, not on the UI thread.
         */
        @JavascriptInterface
        public final void startPay() {
            new StringBuilder("startPay: current url is -> ").append(mWebView.getUrl());
        }

        @JavascriptInterface
        public final void cancelPay(String reason) {
            // WebView methods must run on the UI thread, so the history walk is posted through
            // runOnUiThread.
            getActivity().runOnUiThread(this::logBackForwardHistory);
        }

        private void logBackForwardHistory() {
            // copyBackForwardList returns a snapshot, so the indexes stay valid for the whole
            // loop.
            WebBackForwardList currentList = mWebView.copyBackForwardList();
            int size = currentList.getSize();
            for (int i = 0; i < size; i++) {
                new StringBuilder("cancelPay: history(").append(i).append(") -> ")
                        .append(currentList.getItemAtIndex(i).getUrl());
            }
        }
    }

    final class TokenPostUrlHandler implements UrlHandler {
        @Override
        public boolean handleUrl(WebView view, String url) {
            // Only an exact match on paymentUrl is taken, and then true is always returned, so the
            // URL is never loaded as a plain GET.
            if (paymentUrl.equals(url)) {
                final WebViewFragment mainActivity = WebViewFragment.this;
                // Reads the token stored under "pref_fcm_token" in the application's preferences,
                // null when absent.
                final String token = ((MyApplication) mainActivity.getActivity().getApplication()).preferences
                        .getString("pref_fcm_token", null);
                final String path = null;

                // When the token is missing or empty, a message dialog asks the user to restart
                // the app and nothing is posted.
                if (StringUtils.isEmpty(token)) {
                    DialogUtils.showMessageDialog(mainActivity.getActivity(), "인증 정보가 없습니다. 어플리케이션을 다시 시작해 주세요.").show();
                } else {
                    List<Pair<String, String>> parameters = new ArrayList<>();
                    parameters.add(new Pair<>("token", token));
                    // path is null here, so only the token parameter is sent.
                    if (!StringUtils.isEmpty(path)) {
                        parameters.add(new Pair<>("path", path));
                    }
                    // WebUtils turns the pairs into a form body, which is sent with postUrl to the
                    // same URL.
                    byte[] postData = WebUtils.encodeFormBytes(parameters);
                    mainActivity.mWebView.postUrl(url, postData);
                }

                return true;
            }
            return false;
        }
    }

    final class HttpUrlHandler implements UrlHandler {
        @Override
        public boolean handleUrl(WebView view, String url) {
            // Any URL beginning with "http" is loaded in this same WebView rather than handed to
            // another app.
            if (url.startsWith("http") || url.startsWith("https")) {
                view.loadUrl(url);
                return true;
            }
            return false;
        }
    }

    final class AppSchemeUrlHandler implements UrlHandler {
        private String schemePrefix;

        public AppSchemeUrlHandler(String schemePrefix) {
            this.schemePrefix = schemePrefix;
        }

        @Override
        public boolean handleUrl(WebView view, String url) {
            // A plain prefix check on the string passed in, "webfunc" in AppWebViewClient.
            if (!url.startsWith(schemePrefix)) {
                return false;
            }

            Uri uri = Uri.parse(url);
            // The URI host selects the command; an unknown host returns false so SchemeHandler can
            // still try.
            UrlCommand urlCommand = UrlCommand.fromValue(uri.getHost());
            if (urlCommand == null) {
                return false;
            }

            switch (urlCommand) {
                case HISTORY_BACK_OR_FORWARD:
                    int count;
                    try {
                        // A missing count makes getQueryParameter return null, and parseInt(null)
                        // throws NumberFormatException like a non-numeric value; either way the
                        // URL is consumed with no navigation.
                        count = Integer.parseInt(uri.getQueryParameter("count"));
                    } catch (NumberFormatException e) {
                        return true;
                    }
                    // Moves only when the history allows it, e.g. count=-2 needs two earlier
                    // entries, while a positive count moves forward.
                    if (view.canGoBackOrForward(count)) {
                        view.goBackOrForward(count);
                    }
                    break;
                case TERMINATE:
                    WebViewFragment.this.getActivity().finish();
                    break;
                case REFRESH:
                    view.reload();
                    break;
                default:
                    break;
            }

            // Any recognized command, including one without a case here, consumes the URL.
            return true;
        }
    }
}
