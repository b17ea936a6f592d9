package com.lge.cic.mall.network.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import java.net.URISyntaxException;

public final class SchemeHandler implements UrlHandler {
    private Activity activity;

    public SchemeHandler(Activity a) {
        this.activity = a;
    }

    @Override
    public final boolean handleUrl(WebView view, String url) {
        Intent intent;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            return false;
        }
        Uri targetUrl = intent.getData();
        // Only the data URI is carried over to a new VIEW intent, so the parsed intent's extras,
        // package and component are not used.
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, targetUrl);
        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            this.activity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // startActivity throws ActivityNotFoundException when no installed app can take the
            // intent, which leads to these fallbacks by scheme.
            if (url.startsWith("ispmobile://")) {
                new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert)
                                                      .setTitle("알림")
                                                      .setMessage(
                                                          "모바일 ISP 어플리케이션이 설치되어 있지 않습니다. \n설치를 눌러 진행 해 주십시요.\n취소를 누르면 결제가 취소 됩니다.")
                                                      .setPositiveButton("설치",
                                                          (dialog, which) -> loadInstallPage(view, dialog, which))
                                                      .setNegativeButton("취소",
                                                          (dialog, which) -> onPaymentCancelled(dialog, which)).create().show();
            } else if (url.startsWith("intent://")) {
                try {
                    Intent exIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    String packagename = exIntent.getPackage();
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("market://details?id=" + packagename));
                    this.activity.startActivity(intent2);
                } catch (Exception ex) {
                    Toast.makeText(this.activity.getApplicationContext(), "요청한 어플리케이션을 실행할 수 없었습니다.",
                        Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this.activity.getApplicationContext(), "요청한 어플리케이션을 실행할 수 없었습니다.",
                    Toast.LENGTH_SHORT).show();
            }
        }
        // Returns true on every path after a successful parse, including failures that only show a
        // toast or dialog.
        return true;
    }

    /**
     * Positive-button handler that loads the installer page into the WebView that raised the URL.
     */
    private static void loadInstallPage(WebView webView, DialogInterface dialog, int which) {
        webView.loadUrl("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp");
    }

    /**
     * Negative-button handler that only shows a cancellation toast and leaves the WebView as it
     * is.
     */
    private void onPaymentCancelled(DialogInterface dialog, int which) {
        Toast.makeText(this.activity.getApplicationContext(), "(-1)결제를 취소 하셨습니다.", Toast.LENGTH_SHORT).show();
    }
}
