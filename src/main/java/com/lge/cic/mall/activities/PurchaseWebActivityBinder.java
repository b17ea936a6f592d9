/*
 * Binds PurchaseWebActivity's web view and progress bar the same way: the constructor assigns both
 * required views to the target, and unbind nulls them and forgets the target, so unbind can
 * succeed only once.
 */
package com.lge.cic.mall.activities;

import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lge.cic.mall.R;

public final class PurchaseWebActivityBinder<T extends PurchaseWebActivity> implements Unbinder {
	protected T target;

	/**
	 * Both views are required, and each lookup is given the field's name.
	 */
	public PurchaseWebActivityBinder(T target, Finder finder, Object source) {this.target = target;target.mWebView = finder.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);target.mProgressBar = finder.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);}


	@Override
	public final void unbind() {
		T target = this.target;
		if(target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		} else {
			target.mWebView = null;
			target.mProgressBar = null;
			this.target = null;
		}
	}
}
