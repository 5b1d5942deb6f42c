package rich.util;

import java.lang.reflect.Array;

/**
 * A class containing useful static utility services.
 */
public abstract class Utils {

   /**
    * Given an array (any dimensional), and a String separator, returns a
    * String containing the array dumped out with the separator in between.
    * @param array the array to dump the contents of
    * @param separator the separator to place between the contents
    * @return the String representation of the array contents
    */
   public static String ArrayToString(Object array, String separator) {
      StringBuffer acc = new StringBuffer();
      String sep = "";
      for (int i=0; i<Array.getLength(array); i++) {
         // Works on primitive arrays via reflection, wrapping each element. A null element throws
         // NullPointerException, and a non-array argument makes getLength throw
         // IllegalArgumentException.
         acc.append(sep).append(Array.get(array, i).toString());
         // Setting sep after the first append puts separators only between elements.
         sep = separator;
      }
      return acc.toString();
   }

}
