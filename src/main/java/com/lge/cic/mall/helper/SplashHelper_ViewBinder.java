/*
 * Sets SplashHelper's FCM failure message from the bound object's context resources when
 * ButterKnife binds. No views are bound, so Unbinder.EMPTY is returned with nothing to release.
 */
package com.lge.cic.mall.helper;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.lge.cic.mall.R;

public final class SplashHelper_ViewBinder implements ViewBinder<com.lge.cic.mall.helper.SplashHelper> {
    @Override
    public Unbinder bind(final Finder finder, final com.lge.cic.mall.helper.SplashHelper obj, Object object) {
        obj.mMessageFailedFCM = finder.getContext(object).getResources().getString(R.string.error_dialog_message_failed_to_register_fcm);
        return Unbinder.EMPTY;
    }
}
