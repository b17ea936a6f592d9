package com.lge.cic.mall.util;

/**
 * String에 사용되는 유틸 Class
 */
public final class StringUtils {

  /**
   * 생성자
   */
  private StringUtils() {
  }

  /**
   * @param value String
   * @return 어떤 문자열가 비어 있거나 null일 경우, true
   */
  public static boolean isEmpty(CharSequence value) {
    return value == null || value.length() == 0;
  }

  /**
   * @param source 전체 문자열 source
   * @return source.toString, source가 null일 경우 ""(공백)
   */
  public static String toSafeString(CharSequence source) {
    if (source == null) {
      return "";
    }
    return source.toString();
  }

  /**
   * @param src 전체 문자열 src
   * @param encoding 인코딩 값
   * @return String을 Byte로 변환
   */
  public static byte[] toBytes(String src, String encoding) {
    // Null in gives null out, not an empty array.
    if (src == null) {
      return null;
    }
    try {
      return src.getBytes(encoding);
    } catch (Exception e) {
      // 기본 인코딩으로 변환
    }
    return src.getBytes();
  }

  /**
   * All or nothing: one entry that is not a number, including a null one, makes the whole result
   * null. For example, ["1","x"] gives null. A null array is not handled.
   */
  public static int[] toIntArray(String[] strs) {
    int[] convertedArray = new int[strs.length];
    for (int i = 0; i < convertedArray.length; i++) {
      try {
        convertedArray[i] = Integer.parseInt(String.valueOf(strs[i]));
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return convertedArray;
  }


}
