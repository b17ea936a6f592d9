/*
 * Hosts a payment page in a WebView. onCreate reads a URL, a post body and a request code from the
 * intent extras, then POSTs the body to the URL, shows the body as HTML, or opens the shop home
 * page. Navigation passes through PurchaseWebViewClient, whose ordered handler list loads http(s)
 * links in place, runs webfunc commands and offers other schemes to SchemeHandler.
 * PurchaseChromeClient turns JavaScript alerts and confirms into native dialogs; an alert's cancel
 * button, enabled after a countdown, closes the activity. Load errors go to showLoadError, which
 * shares retryCount with its dialog buttons so that only the fourth error since the last reset is
 * shown, and onDestroy releases the WebView and empties the cache directory.
 */
package com.lge.cic.mall.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lge.cic.mall.R;
import com.lge.cic.mall.handler.MainHandlerGate;
import com.lge.cic.mall.bridge.PurchaseBridge;
import com.lge.cic.mall.bridge.WebAppBridge;
import com.lge.cic.mall.network.WebViewConfigurator;
import com.lge.cic.mall.network.web.LoadingWebViewClient;
import com.lge.cic.mall.network.web.SchemeHandler;
import com.lge.cic.mall.network.web.UrlCommand;
import com.lge.cic.mall.network.web.UrlHandler;
import com.lge.cic.mall.util.StringUtils;
import com.lge.cic.mall.util.WebUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PurchaseWebActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    MainHandlerGate helper;
    /**
     * Number of load errors showLoadError still swallows before it shows its dialog; each
     * swallowed error lowers it, and either dialog button puts it back to 3.
     */
    public int retryCount = 3;
    /**
     * Target address from extra_url; replaced by the shop home URL when no other load path
     * applies.
     */
    String url;
    /**
     * Raw text from extra_post_data, sent as the UTF-8 POST body for request codes 201 and 203 or
     * shown as HTML for 202.
     */
    String postData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // Stays 0 when there are no extras or no requestCode entry, which sends the switch below
        // to the default home-page load.
        int requestCode=0;
        Bundle bundle = null;
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            url = bundle.getString("extra_url", null);
            postData = bundle.getString("extra_post_data", null);
            requestCode=getIntent().getExtras().getInt("requestCode");
        }

        // With request code 201 and no URL, only the home URL is stored; none of the WebView setup
        // or loading below runs.
        if (StringUtils.isEmpty(url) && requestCode == 201) {
            url = "https://m.shop.example/";

        } else {
            helper = new MainHandlerGate();

            // Binding must follow setContentView so the view ids resolve in the inflated layout.
            ButterKnife.bind(this);
            mWebView = (WebView) findViewById(R.id.webView);
            WebViewConfigurator.configure(mWebView);
            // The progress bar is handed to the client so LoadingWebViewClient can drive it while
            // pages load.
            final LoadingWebViewClient webViewClient = new PurchaseWebViewClient();
            webViewClient.progressView = mProgressBar;
            mWebView.setWebViewClient(webViewClient);
            mWebView.setWebChromeClient(new PurchaseChromeClient());
            // Page scripts reach PurchaseBridge through the JavaScript global pgCall and
            // WebAppBridge through android; both bridges get this activity and the WebView.
            mWebView.addJavascriptInterface(new PurchaseBridge(this, mWebView), "pgCall");
            mWebView.addJavascriptInterface(new WebAppBridge(this, mWebView), "android");
            // Set after WebViewConfigurator.configure, so this cache mode replaces whatever mode
            // configure chose.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            switch (requestCode) {
                case 201:
                    // Request 201 POSTs postData, converted to UTF-8 bytes, to url.
                    mWebView.postUrl(url, WebUtils.toUtf8Bytes(postData));
                    break;
                case 202:
                    // Request 202 ignores url and shows postData as an HTML document; base64
                    // encoding stops loadData from reading characters such as '#' and '%' as URL
                    // syntax.
                    mWebView.loadData(Base64.encodeToString(WebUtils.toUtf8Bytes(postData), Base64.NO_WRAP), "text/html", "base64");
                    break;
                case 203:
                    // Request 203 picks between the two: HTML rendering when url is empty, a POST
                    // otherwise.
                    if (StringUtils.isEmpty(url)) mWebView.loadData(Base64.encodeToString(WebUtils.toUtf8Bytes(postData), Base64.NO_WRAP), "text/html", "base64");
                    else mWebView.postUrl(url, WebUtils.toUtf8Bytes(postData));
                    break;
                default:
                    // Any other code, including the default 0, opens the shop home page with a
                    // plain GET.
                    url = "https://m.shop.example/";
                    mWebView.loadUrl(url);

            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // mWebView stays null on the onCreate path that skipped setup.
        if( mWebView != null) {
            mWebView.destroy();
        }
        // Empties the app cache directory but keeps the directory itself; if listFiles returns
        // null, the resulting exception is caught and the sweep stops without deleting anything.
        File dir = getCacheDir();
        if(dir != null)
        {
            File[] children = dir.listFiles();
            try {
                for (int i=0; i<children.length; i++)
                {
                    if(children[i].isDirectory())
                    {
                        deleteDirectory(children[i]);
                    }
                    else
                    {
                        children[i].delete();
                    }
                }
            } catch(Exception e) { }
        }
    }

    /**
     * Deletes children first because File.delete only removes a directory once it is empty; a null
     * listing or a failure skips straight to the final delete of path.
     */
    private void deleteDirectory(File path)
    {
        if( path == null)
            return;
        File[] children = path.listFiles();

        try
        {
            for (int i=0; i<children.length; i++)
            {
                if(children[i].isDirectory())
                {
                    deleteDirectory(children[i]);
                }
                else
                {
                    children[i].delete();
                }
            }
        } catch(Exception e) { }
        path.delete();
    }
    /**
     * Routes page progress to the progress bar and replaces JavaScript alert and confirm with
     * native dialogs.
     */
    final class PurchaseChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress runs from 0 to 100, matching the bar's default maximum.
            mProgressBar.setProgress(newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // No dialog is built once the activity is finishing, but true is still returned, so
            // WebView shows no alert of its own.
            if (!isFinishing()) {
                // One listener serves both buttons; onJsAlertClick tells them apart by the which
                // value.
                final DialogInterface.OnClickListener onClickListener = (dialog, which) -> onJsAlertClick(result, dialog, which);
                // Kept in a final local so the countdown task can add the seconds to this label
                // and restore it afterwards.
                final String cancelLabel = getString(R.string.cancelPay);
                // setCancelable(false) stops back presses and outside taps from dismissing it, so
                // only a button resolves the page's JsResult.
                final AlertDialog alertDialog = new AlertDialog.Builder(PurchaseWebActivity.this).setTitle(getString(R.string.app_name)).setMessage(StringUtils.toSafeString(message))
                        .setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(R.string.cancelPay, onClickListener)
                        .setCancelable(false).setIcon(R.mipmap.ic_launcher).create();

                // If show throws, the alert is still reported as handled and no countdown starts.
                try {
                    alertDialog.show();
                } catch (Exception ignored) {
                    return true;
                }
                        // The negative button is read from the dialog's controller only after
                        // show, because show creates the dialog's buttons.
                        final Button button = alertDialog.mAlertController.mButtonNegative;
                        // Keeps the cancel button disabled during a short countdown
                        new AsyncTask<Void, Integer, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                button.setEnabled(false);
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                return countdown();
                            }

                            // Publishes 3, 2, 1 one second apart, so the button reads label(3),
                            // label(2), label(1) and is enabled about three seconds after showing;
                            // cancelling the task ends the loop early.
                            private Void countdown() {
                                int count = 3;
                                while (!isCancelled() && count > 0) {
                                    publishProgress(count--);

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                }

                                return null;
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                                super.onProgressUpdate(values);

                                // Runs on the UI thread, so the button can be relabelled here.
                                button.setText(cancelLabel + "(" + values[0] + ")");
                            }

                            @Override
                            protected void onPostExecute(Void s) {
                                super.onPostExecute(s);

                                // Restores the plain label and enables the button; a cancelled
                                // task does not reach this method.
                                button.setText(cancelLabel);
                                button.setEnabled(true);
                            }

                            @Override
                            protected void onCancelled() {
                                super.onCancelled();
                            }
                        }.execute();
            }
                // Returning true tells WebView this code handles the alert.
                return true;
        }

        /**
         * OK confirms the alert and the page continues. Cancel rejects it, detaches both clients
         * so no further callbacks reach the closing activity, and finishes the activity.
         */
        private void onJsAlertClick(final JsResult result, final DialogInterface dialog, final int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    result.confirm();
                    break;
                case DialogInterface.BUTTON_NEGATIVE: {
                    result.cancel();
                    mWebView.removeAllViews();
                    mWebView.setWebViewClient(null);
                    mWebView.setWebChromeClient(null);
                    finish();
                    break;
                }
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            // Both buttons only answer the page: OK makes confirm() return true and cancel makes
            // it return false, and the activity stays open.
            final DialogInterface.OnClickListener onClickListener = (dialog, which) -> onJsConfirmClick(result, dialog, which);
            new AlertDialog.Builder(PurchaseWebActivity.this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(StringUtils.toSafeString(message))
                    .setPositiveButton(android.R.string.ok, onClickListener)
                    .setNegativeButton(android.R.string.cancel, onClickListener)
                    .setCancelable(false).setIcon(R.mipmap.ic_launcher).create().show();

            return true;
        }

        private static void onJsConfirmClick(final JsResult result, final DialogInterface dialog, final int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    result.confirm();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    result.cancel();
                    break;
            }
        }
    }

    /**
     * Decides where each navigation goes and reports load and SSL failures.
     */
    final class PurchaseWebViewClient extends LoadingWebViewClient {
        /**
         * Order matters: the first handler that returns true consumes the URL, so http(s) links
         * never reach the later handlers.
         */
        List<UrlHandler> handlers = new ArrayList<>();

        public PurchaseWebViewClient() {
            handlers.add(new HttpUrlHandler());
            handlers.add(new WebFuncUrlHandler("webfunc"));
            handlers.add(new SchemeHandler(PurchaseWebActivity.this));
        }

        /**
         * For example, an https link is loaded by HttpUrlHandler and a webfunc URL goes to
         * WebFuncUrlHandler; any other URL is offered to SchemeHandler, and if no handler takes
         * it, LoadingWebViewClient decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            for (UrlHandler handler : handlers) {
                if (handler.handleUrl(view, url)) {
                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback carries no request details, so every error, subresources
            // included, counts against retryCount.
            showLoadError(PurchaseWebActivity.this, errorCode);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame failures are reported; a failing image or script inside a loaded
            // page is ignored.
            if (request.isForMainFrame()) showLoadError(PurchaseWebActivity.this, error.getErrorCode());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
            if (error == null) {
                return;
            }

            try {
                URL url = new URL(StringUtils.toSafeString(error.getUrl()));
                String reason = new StringBuilder().append("<").append(url.getHost()).append('>').toString();
            } catch (MalformedURLException e) {

            }

            String message = PurchaseWebActivity.this.getString(R.string.error_dialog_message_ssl_cert_invalid);


            AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseWebActivity.this);

            // Both buttons cancel the request, so the page with the rejected certificate is never
            // loaded; cancel also steps the WebView back one history entry.
            AlertDialog dialog = builder.setMessage(message).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslHandler.cancel();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sslHandler.cancel();
                            mWebView.goBack();
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Runs in-app commands sent as URLs that begin with the prefix; the URI host names the
     * UrlCommand.
     */
    final class WebFuncUrlHandler implements UrlHandler {
        private String prefix;

        public WebFuncUrlHandler(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean handleUrl(WebView view, String url) {
            // A prefix mismatch returns false so the next handler in the list gets the URL.
            if (!url.startsWith(prefix)) return false;

            Uri uri = Uri.parse(url);
            UrlCommand cmd = UrlCommand.fromValue(uri.getHost());
            // Unknown commands also fall through to the later handlers.
            if (cmd == null) {
                return false;
            }

            switch (cmd) {
                case TERMINATE:
                    finish();
                    break;
                // count is a signed step through history: count=-2 goes back two pages and count=1
                // goes forward one, and the move happens only if that many entries exist.
                case HISTORY_BACK_OR_FORWARD:
                    int val = 0;
                    try {
                        // A missing or non-numeric count makes parseInt throw, and the command is
                        // consumed without any navigation.
                        val = Integer.parseInt(uri.getQueryParameter("count"));
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if (view.canGoBackOrForward(val)) view.goBackOrForward(val);
                    break;
                case REFRESH:
                    view.reload();
                    break;
            }

            // Every recognized command reports the URL as handled, so WebView never tries to load
            // it.
            return true;
        }
    }

    final class HttpUrlHandler implements UrlHandler {
        @Override
        public boolean handleUrl(WebView view, String url) {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                return false;
            }

            // Loading the URL here and returning true keeps every http(s) navigation inside this
            // WebView.
            view.loadUrl(url);

            return true;
        }
    }
    /**
     * Builds a message and description for the error code, then either swallows the error or shows
     * a dialog, depending on retryCount.
     */
    public final void showLoadError(Context context, int errorCode) {
        String message = null;
        String description = null;

        // The codes match WebViewClient's ERROR_* constants; a code outside -15..-1 leaves both
        // strings null.
        switch (errorCode) {
            case -15:
                message = "Too many requests during this load";
                description = "Too Many Requests";
                break;
            case -14:
                message = "File not found";
                description = "File";
                break;
            case -13:
                message = "Generic file error";
                description = "File";
                break;
            case -12:
                message = "Check entered URL..";
                description = "Malformed URL";
                break;
            case -11:
                message = "Failed to perform SSL handshake";
                description = "SSL Handshake Failed";
                break;
            case -10:
                message = "Unsupported URI scheme";
                description = "URI Scheme Error";
                break;
            case -9:
                message = "Too many redirects";
                description = "Redirect Loop Error";
                break;
            case -8:
                message = "The server is taking too much time to communicate. Try again later.";
                description = "Connection Timeout";
                break;
            case -7:
                message = "The server failed to communicate. Try again later.";
                description = "IO Error";
                break;
            case -6:
                message = "Failed to connect to the server";
                description = "Connection";
                break;
            case -5:
                message = "User authentication failed on proxy";
                description = "Proxy Auth Error";
                break;
            case -4:
                message = "User authentication failed on server";
                description = "Auth Error";
                break;
            case -3:
                message = "Unsupported authentication scheme (not basic or digest)";
                description = "Auth Scheme Error";
                break;
            case -2:
                message = "Server or proxy hostname lookup failed";
                description = "Host Lookup Error";
                break;
            case -1:
                message = "Generic error";
                description = "Unknown Error";
                break;
        }

        String[] errorMessages = (description + "&" + message).split("&");
        String title = context.getResources().getString(R.string.error_dialog_message_pg);
        String waitTitle  = context.getResources().getString(R.string.alert);


        // Errors are swallowed until the retry budget is used up
        if (retryCount > 0) {
            // Trace: three errors take retryCount from 3 to 2, 1 and 0, and the fourth error finds
            // 0 and shows the dialog; the count stays 0 until a button is pressed.
            retryCount--;
            return;
        }

        // The button labels and listeners are written straight into the builder's params: the
        // negative button carries the wait text and the positive button the cancel text.
        if (title != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(title).setTitle(waitTitle).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
            final DialogInterface.OnClickListener onClickOkListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Waiting only resets the budget, so the page stays and the next three errors
                    // are swallowed again.
                    retryCount = 3;
                }
            };
            String leaveTitle = context.getResources().getString(R.string.error_dialog_message_wait);
            builder.P.mNegativeButtonText=leaveTitle;
            builder.P.mNegativeButtonListener=onClickOkListener;
            final DialogInterface.OnClickListener onClickCancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Leaving resets the budget, returns RESULT_CANCELED to the caller and closes
                    // the activity.
                    retryCount = 3;
                    setResult(RESULT_CANCELED);
                    finish();
                }
            };
            String leaveCancel  = context.getResources().getString(R.string.error_dialog_message_cancel);
            builder.P.mPositiveButtonText=leaveCancel;
            builder.P.mPositiveButtonListener=onClickCancelListener;
            // The dialog can't be cancelled, so the user must pick one of the two buttons.
            builder.show();
        }
    }

}
