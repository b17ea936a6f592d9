/*
 * Butter Knife entry point that casts the target to MainWebActivity and returns a
 * MainWebActivityBinder, which binds its views through the given finder and source.
 */
package com.lge.cic.mall.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class MainWebActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    MainWebActivity activity = (MainWebActivity) target;
    return new MainWebActivityBinder<>(activity, finder, source);
  }
}
