package rich.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

/** Formats doubles as Strings to a requested number of significant digits,
  * switching to scientific notation for very small or very large values.
  */

public abstract class FloatingPointFormatter {

  /**
   * Shared static formatters with no locking; formatDouble changes numberFormat's settings on each
   * call, so concurrent calls can interfere.
   */
  private static NumberFormat numberFormat;
  private static DecimalFormat[] decimalFormatCache;
  private static double[] powersOfTen;
  
  static {
    numberFormat = NumberFormat.getInstance();
    numberFormat.setGroupingUsed(false);
    
    // Cache of scientific DecimalFormats, indexed by decimalPlaces
    decimalFormatCache = new DecimalFormat[16];
    
    powersOfTen = new double[] {
      1.0, 10.0, 100.0, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9,
      1e10, 1e11, 1e12, 1e13, 1e14, 1e15
    };
  }
  
  /**
   * Formats a double to about <code>decimalPlaces</code> significant digits.
   * <br/>
   * If <code>decimalPlaces</code> is outside 2..15, the value of
   * Double.toString is returned.
   * <br/>
   * For values with an absolute value below <code>1e-3</code> or above
   * <code>10^decimalPlaces</code>, a pattern <code>0.0###E0</code> is used,
   * with <code>decimalPlaces - 2</code> hashes; zero is returned as "0".
   * <br/>
   * For everything else, the integer part is formatted first and the
   * remaining digits are used for the fraction.
   * 
   * @param value the double to be formatted as a String
   * @param decimalPlaces the number of significant digits wanted
   * @return the String representation of the requested Double value
   */
  public static String formatDouble(double value, final int decimalPlaces) {
    if ((decimalPlaces > 15) || (decimalPlaces < 2))
      return Double.toString(value);
    
    final double absValue = Math.abs(value);
    
    // For decimalPlaces 4, values at or above 1e-3 and at most 1e4 use the plain branch; others,
    // including 0, go scientific.
    if ((absValue < 1e-3) || (absValue > powersOfTen[decimalPlaces])) {
      if (decimalFormatCache[decimalPlaces] == null) {
        // With decimalPlaces 4, two hashes give the pattern 0.0##E0, showing up to four
        // significant digits.
        char[] hashes = new char[decimalPlaces - 2];
        Arrays.fill(hashes, '#');
        decimalFormatCache[decimalPlaces] =
          new DecimalFormat("0.0" + new String(hashes) + "E0");
      }
      String ret = decimalFormatCache[decimalPlaces].format(value);
      if("0.0E0".equals(ret)) // value == 0
        ret = "0"; // handle 0 as a special case
      return ret;
    } else {
      numberFormat.setMaximumFractionDigits(0);
      // 10^decimalPlaces itself, or a value that rounds up to it, has one digit more.
      numberFormat.setMaximumIntegerDigits(decimalPlaces + 1);
      String integerPart = numberFormat.format(value);
      // Digits the integer part uses are taken from the fraction budget: 123.456 with 5 places
      // gives "123" then two fraction digits, "123.46". A minus sign also counts toward the
      // length.
      numberFormat.setMaximumFractionDigits(
        decimalPlaces - integerPart.length());
      return numberFormat.format(value);
    }
  }

}
