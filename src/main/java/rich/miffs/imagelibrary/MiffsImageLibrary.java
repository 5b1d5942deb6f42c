/*
 * Provides a Miffs function that loads an image from a URL and returns it as a list of rows, each
 * row a list of pixel values. LoadImage reads the image with ImageIO and walks the rows and
 * columns backwards, consing onto the empty list so that each list ends up in top-to-bottom,
 * left-to-right order. ValuePixel wraps each packed RGB int and prints it in hex.
 */
package rich.miffs.imagelibrary;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

import rich.miffs.Context;
import rich.miffs.EvalException;
import rich.miffs.value.Value;
import rich.miffs.value.ValueFun;
import rich.miffs.value.ValueList;
import rich.miffs.value.ValueReal;
import rich.miffs.value.ValueString;

/**
 * Miffs functions for use with images.
 */

public class MiffsImageLibrary {
	public static final rich.miffs.value.Type PIXEL_LIST_LIST_TYPE =
		new ValueList.Type(new ValueList.Type(ValuePixel.TYPE));

	public static class LoadImage extends ValueFun {
		public static final Type TYPE = new Type(
			ValueString.TYPE,		// accept a URL
			PIXEL_LIST_LIST_TYPE);
			
			public LoadImage() {
				type = TYPE;
			}
		
			public Value apply(Value arg, Context context) throws EvalException {
				forceArgSubType(this, arg);
				
				BufferedImage im;
				try {
					im = ImageIO.read(new URL(((ValueString)arg).getStringValue()));
				}
				catch (Exception e) {
					// An EvalException is rethrown as it is, and any other failure, such as a
					// malformed URL or a read error, is wrapped in one.
					if (e instanceof EvalException)
						throw (EvalException)e;
					else
						throw new EvalException(e);
				}
				// ImageIO.read gives null where no registered reader can decode the resource.
				if (im == null)
					throw new EvalException("No image could be read from " + arg.toTypedString());
				final int height = im.getHeight();
				final int width = im.getWidth();
				ValueList imageHandle = ValueList.NULL_LIST;
				int[] rowIntBuff = new int[width];
				// Counting y and x down while consing to the front gives ascending order: for a
				// width of 3, pixels 2, 1 and 0 are consed in that order, so the row reads [p0,
				// p1, p2].
				for (int y=height-1; y>=0; --y) {
					ValueList rowHandle = ValueList.NULL_LIST;
					// Copies one row of packed ARGB ints into the shared buffer; reusing it is
					// fine because each value is copied into a new ValuePixel before the next row
					// overwrites it.
					im.getRGB(0,y,width,1,rowIntBuff, 0, 1);
					for (int x=width-1; x>=0; --x) {
						rowHandle = ValueList.cons(new ValuePixel(rowIntBuff[x]), rowHandle);
					}
					imageHandle = ValueList.cons(rowHandle, imageHandle);
				}
				return imageHandle;
			}
	}


	/**
	* Represents a pixel as an integer RGB value, as returned by
	* BufferedImage.getRGB().
	*/
	private static class ValuePixel extends Value {
		public static Type TYPE = new Type();

		/** The integer RGB value of the pixel. */
		private final int rgbValue;

		public ValuePixel(int rgbValue) {
			this.rgbValue = rgbValue;
			type = TYPE;
		}

		public String toString() {
			// A nonzero alpha byte prints all eight hex digits after "0x", so opaque white prints
			// as 0xffffffff.
			if ((rgbValue & 0xFF000000) != 0) {
				return "0x" + Integer.toHexString(rgbValue);
			}
			else {
				String prefix = "#000000";
				// pad the hex value with leading zeros to six digits
				String hex = Integer.toHexString(rgbValue);
				// Pads to six digits: for 0x00ff00 the hex is "ff00", so substring(0, 7 - 4) gives
				// "#00" and the result is "#00ff00".
				return prefix.substring(0,prefix.length()-hex.length()) + hex;
			}
		}

		public boolean equals(Object o) {
			if (o instanceof ValuePixel) {
				if (((ValuePixel)o).rgbValue == rgbValue)
					return true;
			}
			return false;
		}

		public static class Type extends ValueReal.Type {
			public String toString() {
				return "pixel";
			}
		}
	}
}
