/*
 * Links ImageSplashFragment.mBackground to the iv_background view, typed as
 * TranslateTransitionImageView, and clears it on unbind. After one unbind the instance holds no
 * target, and a second call throws IllegalStateException.
 */
package com.lge.cic.mall.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.lge.cic.mall.R;
import com.lge.cic.mall.view.TranslateTransitionImageView;

public final class ImageSplashFragmentUnbinder<T extends ImageSplashFragment> implements Unbinder {
  protected T target;

  public ImageSplashFragmentUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.mBackground = finder.findRequiredViewAsType(source, R.id.iv_background, "field 'mBackground'", TranslateTransitionImageView.class);
  }

  @Override
  public final void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBackground = null;

    this.target = null;
  }
}
