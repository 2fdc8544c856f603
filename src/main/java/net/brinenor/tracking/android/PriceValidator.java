/*
 * Checks that purchase prices lie in the accepted range.
 */
package net.brinenor.tracking.android;

class PriceValidator {

  static boolean allValidPrices(double... prices) {
    for (double price : prices) {
      if (!isValidPrice(price)) {
        return false;
      }
    }
    return true;
  }

  static boolean isValidPrice(double price) {
    // Both bounds are inclusive: 0 and 9999999.99 pass, while -0.01 fails, and NaN fails because
    // every comparison with it is false.
    return 0 <= price && 9999999.99 >= price;
  }
}
