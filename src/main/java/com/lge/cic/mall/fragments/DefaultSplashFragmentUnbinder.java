/*
 * Links DefaultSplashFragment.mLogoAnim to the iv_logo_anim view in the constructor and clears
 * that field again on unbind; each instance can be unbound once.
 */
package com.lge.cic.mall.fragments;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lge.cic.mall.R;

public final class DefaultSplashFragmentUnbinder<T extends DefaultSplashFragment> implements Unbinder {
  protected T target;

  public DefaultSplashFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mLogoAnim = finder.findRequiredViewAsType(source, R.id.iv_logo_anim, "field 'mLogoAnim'", ImageView.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    // target is set to null at the end of the first call, so a second unbind lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLogoAnim = null;

    this.target = null;
  }
}
