/*
 * Checks whether the device appears rooted through several probes whose names and paths are stored
 * Base64-encoded and decoded at runtime. isRooted stops at the first probe that reports true, in
 * this order: build tags, command execution, path scan, then a single file.
 */
package com.lge.cic.mall.util;

import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.IOException;

public final class RootDetector {

  private static final String[] PATH_PREFIXES = {
      "L3NiaW4v",
      "L3N5c3RlbS9iaW4v",
      "L3N5c3RlbS94YmluLw==",
      "L2RhdGEvbG9jYWwveGJpbi8=",
      "L2RhdGEvbG9jYWwvYmluLw==",
      "L3N5c3RlbS9zZC94YmluLw==",
      "L3N5c3RlbS9iaW4vZmFpbHNhZmUv",
      "L2RhdGEvbG9jYWwv"
  };

  private RootDetector() {
  }

  public static boolean isRooted() {
    return checkRootMethod1() || canExecuteCommand() || checkRootMethod2()
        || checkRootMethod4();
  }

  private static boolean checkRootMethod1() {
    String buildTags = Build.TAGS;

    return buildTags != null && buildTags.contains(decodeBase64("dGVzdC1rZXlz"));
  }

  private static boolean checkRootMethod2() {
    String fileName = decodeBase64("c3U=");
    boolean found = false;
    for (String prefix : PATH_PREFIXES) {
      // Each decoded prefix is joined to the name with no separator added, so each prefix must end
      // with its own separator.
      if (new File(decodeBase64(prefix) + fileName).exists()) {
        found = true;
        break;
      }
    }

    return found;
  }

  private static boolean checkRootMethod4() {
    return new File(decodeBase64("L3N5c3RlbS9hcHAvU3VwZXJ1c2VyLmFwaw==")).exists();
  }

  private static boolean canExecuteCommand() {
    try {
      // Returns true when the process starts at all; it is not waited for, and only IOException
      // counts as failure.
      Runtime.getRuntime().exec(decodeBase64("c3U="));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  private static String decodeBase64(String value) {
    return new String(Base64.decode(value, Base64.NO_WRAP));
  }

}
