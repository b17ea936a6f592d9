/*
 * Butter Knife entry point that casts the target to PurchaseWebActivity and returns a
 * PurchaseWebActivityBinder, which binds its views through the given finder and source.
 */
package com.lge.cic.mall.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class PurchaseWebActivity_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    PurchaseWebActivity activity = (PurchaseWebActivity) target;
    return new PurchaseWebActivityBinder<>(activity, finder, source);
  }
}
