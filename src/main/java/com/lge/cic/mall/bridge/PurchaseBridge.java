/*
 * Lets the payment pages drive purchase and two-way authentication screens. The page calls a
 * bridge method, the call moves to the UI thread, the inputs are checked, and a
 * PurchaseWebActivity is started for result with a target URL and/or encoded form data. Request
 * code 201 marks a purchase built from name/value arrays, 202 a purchase from ready-made post
 * data, and 203 two-way authentication by either route; the same code is also stored in the
 * "requestCode" extra. Inside the launched screen, complete and twowayDone put the outcome into
 * result extras and finish it, so the starting activity receives it with the matching request
 * code.
 */
package com.lge.cic.mall.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lge.cic.mall.R;
import com.lge.cic.mall.activities.PurchaseWebActivity;
import com.lge.cic.mall.util.DialogUtils;
import com.lge.cic.mall.util.StringUtils;
import com.lge.cic.mall.util.WebUtils;

import java.util.ArrayList;
import java.util.List;

public final class PurchaseBridge {
	private Activity activity;
	private WebView webView;
	
	public PurchaseBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
	
    /**
     * 전자결제 구매하기
     * 이름/값 배열로 POST 데이터를 만들어 url로 전송
     * @param url
     */
    @JavascriptInterface
    public final void purchase(String url, String[] names, String[] values, String charset) {
    	final String postAction = url;
    	final String[] propertyNames = names;
    	final String[] propertyValues = values;
    	final String charsetString = charset; 	

    	// JavaScript bridge calls arrive on a background thread, while dialogs and activity starts
    	// must run on the UI thread, hence the post.
    	activity.runOnUiThread(() -> startPurchaseWithForm(postAction, propertyNames, propertyValues, charsetString));
    }
    
    /**
     * 전자결제 구매하기
     * 이름/값 배열로 POST 데이터를 만들어 url로 전송
     * @param url
     */
    private void startPurchaseWithForm(String url, String[] names, String[] values, String charset) {
    	
    	String postAction = url;
    	String[] propertyNames = names;
    	String[] propertyValues = values;
    	String charsetString = charset;
    	
    	// Any missing piece (an empty URL or charset, or a null array) shows the
    	// blank-payment-info dialog and launches nothing.
    	if(StringUtils.isEmpty(postAction) 
    			|| propertyNames == null 
    			|| propertyValues == null 
    			|| StringUtils.isEmpty(charsetString)) {
            DialogUtils.createMessageDialog(activity, activity.getResources().getString(R.string.payment_info_blank), null).show();
    		return;
        } else {
        	int nameLength = propertyNames.length;
        	int valueLength = propertyValues.length;
        	
        	// Names and values are paired by index, so unequal lengths are rejected with their own
        	// dialog rather than dropping or misaligning fields.
        	if(nameLength != valueLength) {
                DialogUtils.createMessageDialog(activity, activity.getResources().getString(R.string.payment_info_namevalue_different), null).show();
        		return;
        	}
        	
        	List<Pair<String, String>> pairs = new ArrayList<>(nameLength);
        	// Example: names {"a","b"} with values {"1","2"} become the ordered pairs (a,1),(b,2).
        	// Two empty arrays pass the checks and give an empty pair list, and the screen is
        	// still launched.
        	for(int i = 0; i < nameLength; i++) {
        		pairs.add(new Pair<>(StringUtils.toSafeString(propertyNames[i]), StringUtils.toSafeString(propertyValues[i])));
        	}
        	
        	// The pairs are encoded with the page-supplied charset into the body the purchase
        	// screen is given as post data.
        	String postData = WebUtils.buildQueryString(pairs, charsetString);
        	
    		// 전자결제 구매하기 화면으로 이동하기
    		Bundle extras = new Bundle();
    		extras.putString("extra_url", postAction);
    		extras.putString("extra_post_data", postData);
    		
    		Intent intent = new Intent(activity.getApplicationContext(), PurchaseWebActivity.class);
    		intent.putExtras(extras);
    		intent.putExtra("requestCode", 201);
    		// Request code 201 identifies this array-built purchase flow when the result comes
    		// back to the starting activity's onActivityResult.
    		activity.startActivityForResult(intent, 201);
        }
    }
    
    /**
     * 전자결제 구매하기
     * 전달받은 POST 데이터로 구매 화면을 띄움
     * @param postdata
     */
    @JavascriptInterface
    public final void purchase(String postdata) {
    	final String postData = postdata;
    	activity.runOnUiThread(() -> startPurchaseWithData(postData));
    }

    /**
     * 전자결제 구매하기
     * 전달받은 POST 데이터로 구매 화면을 띄움
     * @param postData
     */    
    private void startPurchaseWithData(String postData) {
    	
    	// Unlike the form variant, the data is forwarded as given and no URL extra is set, so the
    	// purchase screen gets only the post body.
    	if(StringUtils.isEmpty(postData)) {
    		DialogUtils.createMessageDialog(activity, activity.getResources().getString(R.string.payment_info_blank), null).show();
    		return;
    	}
    	
		// 전자결제 구매하기 화면으로 이동하기
		Bundle extras = new Bundle();
		extras.putString("extra_post_data", postData);
		Intent intent = new Intent(activity.getApplicationContext(), PurchaseWebActivity.class);
		intent.putExtras(extras);
		intent.putExtra("requestCode", 202);
		// Code 202 separates this raw-data purchase from the form-built one (201).
		activity.startActivityForResult(intent, 202);
    }
    
    /**
     * 양방향 인증 화면을 띄움
     * @param postdata
     */    
    @JavascriptInterface
    public final void twowayauth(String postdata) {
    	final String postData = postdata;
    	activity.runOnUiThread(() -> startTwowayAuthData(postData));
    }
    
    /**
     * 양방향 인증 화면을 띄움
     * @param postData
     */ 
    private void startTwowayAuthData(String postData) {
    	
    	// This is the same check as the raw purchase: an empty body shows the blank-info dialog
    	// and nothing starts.
    	if(StringUtils.isEmpty(postData)) {
    		DialogUtils.createMessageDialog(activity, activity.getResources().getString(R.string.payment_info_blank), null).show();
    		return;
    	}    
    	
		// 양방향 인증 화면으로 이동하기
		Bundle extras = new Bundle();
		extras.putString("extra_post_data", postData);
		Intent intent = new Intent(activity.getApplicationContext(), PurchaseWebActivity.class);
		intent.putExtras(extras);
		intent.putExtra("requestCode", 203);
		// Both two-way authentication routes share code 203, so the caller cannot tell them apart
		// by request code alone.
		activity.startActivityForResult(intent, 203);
    }

    /**
     * 양방향 인증 화면을 띄움
     * @param url
     */
    @JavascriptInterface
    public final void twowayauth(String url, String[] names, String[] values, String charset) {
    	final String postAction = url;
    	final String[] propertyNames = names;
    	final String[] propertyValues = values;
    	final String charsetString = charset; 	

    	activity.runOnUiThread(() -> startTwowayAuthForm(postAction, propertyNames, propertyValues, charsetString));
    }
    
    /**
     * 양방향 인증 화면을 띄움
     * @param url
     */
    private void startTwowayAuthForm(String url, String[] names, String[] values, String charset) {
    	
    	String postAction = url;
    	String[] propertyNames = names;
    	String[] propertyValues = values;
    	String charsetString = charset;
    	
    	// Validation and pairing mirror startPurchaseWithForm; only the comment and request code
    	// differ.
    	if(StringUtils.isEmpty(postAction) 
    			|| propertyNames == null 
    			|| propertyValues == null 
    			|| StringUtils.isEmpty(charsetString)) {
            DialogUtils.createMessageDialog(activity, activity.getResources().getString(R.string.payment_info_blank), null).show();
    		return;
        } else {
        	int nameLength = propertyNames.length;
        	int valueLength = propertyValues.length;
        	
        	if(nameLength != valueLength) {
                DialogUtils.createMessageDialog(activity, activity.getResources().getString(R.string.payment_info_namevalue_different), null).show();
        		return;
        	}
        	
        	List<Pair<String, String>> pairs = new ArrayList<>(nameLength);
        	for(int i = 0; i < nameLength; i++) {
        		pairs.add(new Pair<>(StringUtils.toSafeString(propertyNames[i]), StringUtils.toSafeString(propertyValues[i])));
        	}
        	
        	String postData = WebUtils.buildQueryString(pairs, charsetString);
        	
    		// 양방향 인증 화면으로 이동하기
    		Bundle extras = new Bundle();
    		extras.putString("extra_url", postAction);
    		extras.putString("extra_post_data", postData);
    		Intent intent = new Intent(activity.getApplicationContext(), PurchaseWebActivity.class);
    		intent.putExtras(extras);
    		intent.putExtra("requestCode", 203);
    		// Code 203 matches the raw-data two-way route.
    		activity.startActivityForResult(intent, 203);
        }
    }
    
    /**
     * 주문결제 결과를 설정하고 화면을 닫음
     * @param result
     */
    @JavascriptInterface
    public final void complete(String result) {
    	final String purchaseResult = result;
    	// Setting the result and finishing the activity must happen on the UI thread.
    	activity.runOnUiThread(() -> finishWithResult(purchaseResult));
    }
    
    /**
     * 주문결제 결과를 설정하고 화면을 닫음
     * @param result
     */
    private void finishWithResult(String result) {
		Intent intent = new Intent();       
	    intent.putExtra("extra_purchase_result", StringUtils.toSafeString(result));
		// The result code is always RESULT_OK; the outcome of the payment is carried only in the
		// extra string, which is first passed through toSafeString.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
    }
    
    /**
     * 주문결제 결과, 메시지, 키를 설정하고 화면을 닫음
     * @param result
     */
    @JavascriptInterface
    public final void complete(String result, String msg, String key) {
    	final String purchaseResult = result;
    	final String purchaseMessage = msg;
    	final String purchaseKey = key;
    	activity.runOnUiThread(() -> finishWithPurchaseResult(purchaseResult, purchaseMessage, purchaseKey));
    }
    
    /**
     * 주문결제 결과, 메시지, 키를 설정하고 화면을 닫음
     * @param result
     */
    private void finishWithPurchaseResult(String result, String msg, String key) {
		Intent intent = new Intent();       
	    intent.putExtra("extra_purchase_result", StringUtils.toSafeString(result));
	    intent.putExtra("extra_purchase_msg", StringUtils.toSafeString(msg));
	    // The message and key travel beside the result under their own keys; the result key is the
	    // same one the single-argument complete uses.
	    intent.putExtra("extra_purchase_key", StringUtils.toSafeString(key));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
    }
    
    /**
     * 양방향 인증 결과를 설정하고 화면을 닫음
     * @param result
     */
    @JavascriptInterface
    public final void twowayDone(String result) {
    	final String purchaseResult = result;
    	activity.runOnUiThread(() -> finishWithTwowayResult(purchaseResult));
    }

    /**
     * 양방향 인증 결과를 설정하고 화면을 닫음
     * @param result
     */
    private void finishWithTwowayResult(String result) {
		Intent intent = new Intent();       
	    // The outcome goes under the same "extra_purchase_result" key as complete, so the receiver
	    // reads both flows alike and tells them apart by request code.
	    intent.putExtra("extra_purchase_result", StringUtils.toSafeString(result));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
    }
    
}
