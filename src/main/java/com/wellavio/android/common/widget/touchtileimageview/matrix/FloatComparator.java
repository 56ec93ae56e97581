/*
 * Float comparisons with two tolerances: "nearly" treats values less than 1 apart as equal, and
 * "precisely" treats values less than 0.001 apart as equal. Each ordering test either admits or
 * excludes values within that tolerance.
 */
package com.wellavio.android.common.widget.touchtileimageview.matrix;

public class FloatComparator {

  /**
   * Example: 10.0 and 10.9 count as equal, but 10.0 and 11.0 do not, because the difference must
   * be strictly under 1.
   */
  public static boolean isNearlyEqual(float a, float b) {
    return Math.abs(a - b) < 1.f;
  }

  public static boolean isGreaterOrNearlyEqual(float a, float b) {
    return (a >= b) || isNearlyEqual(a, b);
  }

  /**
   * Example: 5.5 against 5.0 gives false because the pair is nearly equal, even though 5.5 is
   * larger.
   */
  public static boolean isGreaterNotNearly(float a, float b) {
    return (a > b) && !isNearlyEqual(a, b);
  }

  public static boolean isLessOrNearlyEqual(float a, float b) {
    return (a <= b) || isNearlyEqual(a, b);
  }

  public static boolean isLessNotNearly(float a, float b) {
    return (a < b) && !isNearlyEqual(a, b);
  }

  public static boolean isPreciselyEqual(float a, float b) {
    return Math.abs(a - b) < 0.001f;
  }

  public static boolean isGreaterNotPrecise(float a, float b) {
    return (a > b) && !isPreciselyEqual(a, b);
  }

  public static boolean isLessOrPreciseEqual(float a, float b) {
    return (a <= b) || isPreciselyEqual(a, b);
  }

  public static boolean isLessNotPrecise(float a, float b) {
    return (a < b) && !isPreciselyEqual(a, b);
  }
}
