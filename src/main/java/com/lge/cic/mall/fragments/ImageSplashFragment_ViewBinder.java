/*
 * Casts the target to ImageSplashFragment and returns an ImageSplashFragmentUnbinder, which binds
 * the view as it is constructed.
 */
package com.lge.cic.mall.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ImageSplashFragment_ViewBinder implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    return new ImageSplashFragmentUnbinder<>((ImageSplashFragment) target, finder, source);
  }
}
