package net.brinenor.tracking.android;

class PriceValidator {

  static boolean allValidPrices(double... prices) {
    boolean result = false;
    for (double price : prices) {
      if (!isValidPrice(price)) {
        return result;
      }
    }
    result = true;
    return result;
  }

  static boolean isValidPrice(double price) {
    // The range 0 to 9999999.99 is inclusive at both ends. NaN fails both comparisons and is
    // rejected.
    return 0 <= price && 9999999.99 >= price;
  }
}
