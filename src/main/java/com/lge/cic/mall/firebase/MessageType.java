/*
 * Maps a push payload's type code to a constant; null or unmatched codes give UNKNOWN, since
 * equals never matches them.
 */
package com.lge.cic.mall.firebase;

public enum MessageType {
  UNKNOWN(""),
  MESSAGE("message"),
  FUNCTION("function");

  private String code;

  MessageType(String code) {
    this.code = code;
  }

  public static MessageType fromCode(String code) {
    for (MessageType type : MessageType.values()) {
      if (type.code.equals(code)) {
        return type;
      }
    }
    return UNKNOWN;
  }
}
