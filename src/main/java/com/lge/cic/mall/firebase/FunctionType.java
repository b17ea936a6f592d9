/*
 * Maps the function code carried in a push payload to a constant; unmatched or null codes give
 * UNKNOWN.
 */
package com.lge.cic.mall.firebase;

public enum FunctionType {
  UNKNOWN(""),
  SPLASH_IMAGE_UPDATED("func_splash_image_updated");

  private String code;

  FunctionType(String code) {
    this.code = code;
  }

  public static FunctionType fromCode(String code) {
    for (FunctionType type : FunctionType.values()) {
      if (type.code.equals(code)) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
