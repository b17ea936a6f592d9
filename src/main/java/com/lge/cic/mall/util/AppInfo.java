/*
 * Reads the app's own versionName from the package manager and returns an empty string when the
 * package lookup fails.
 */
package com.lge.cic.mall.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 앱 정보 유틸 Class
 */
public final class AppInfo {

  private AppInfo() {
  }

  /**
   * @return 매니페스트의 versionName, 읽을 수 없으면 ""
   */
  public static String getVersionName(Context context) {
    try {
      // A package without a versionName yields null here, not the empty string.
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }
}
