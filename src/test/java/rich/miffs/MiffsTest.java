/*
 * Drives the interpreter end to end: each check evaluates source text and compares the result
 * printed with its type, as in "17 : int". Definitions made by one eval, such as base units or
 * functions loaded from a file, are used by later evals. assertFails expects a MiffsException
 * whose message contains a given fragment. Other tests run the Tester suites, load a PNG through a
 * native class, and dump a parsed input as XML.
 */
package rich.miffs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import javax.imageio.ImageIO;

import junit.framework.TestCase;
import rich.miffs.testing.Tester;

/**
 * The language as the program runs it: through Miffs.eval, with startup.miffs loaded.
 */
public class MiffsTest extends TestCase {

	private static String eval(String input) throws MiffsException {
		return Miffs.getInstance().eval(input).toTypedString();
	}

	/**
	 * fail throws an assertion error, not a MiffsException, so an evaluation that succeeds fails
	 * the test and shows the value it gave.
	 */
	private static void assertFails(String input, String message) {
		try {
			fail(input + " gave " + eval(input));
		}
		catch (MiffsException e) {
			assertTrue(e.getMessage(), e.getMessage().indexOf(message) >= 0);
		}
	}

	public void testTesterSuitesAllPass() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Tester reports to standard output, so it is captured here and restored in finally.
		System.setOut(new PrintStream(out));
		try {
			Tester.main(new String[0]);
		}
		finally {
			System.setOut(old);
		}
		assertTrue(out.toString(), out.toString().indexOf("All tests passed.") >= 0);
	}

	public void testLanguage() throws Exception {
		assertEquals("17 : int", eval("val x = 3 * 4 + 5; x"));
		// Thirty factorial is well past the range of a long, so ints must be unbounded.
		assertEquals("265252859812191058636308480000000 : int",
			eval("fun fact 0 = 1 | fact n = n * fact (n - 1); fact 30"));
		assertEquals("[1, 4, 9] : int list", eval("map (fn x => x * x) [1, 2, 3]"));
		assertEquals("1024 : int", eval("let val y = 2 in y ^ 10 end"));
		assertEquals("\"yes\" : string", eval("if 1 < 2 andalso true then \"yes\" else \"no\""));
		// Right association makes this 1 ++ (2 ++ 3) = 1 ++ 23 = 10 + 23 = 33; left association
		// would give 12 ++ 3 = 123.
		assertEquals("33 : int", eval("infixr 9 ++; fun ++ (a, b) = a * 10 + b; 1 ++ 2 ++ 3"));
		assertEquals("[2, 3, 1] : int list", eval("fun rot (x :: xs) = xs @ [x]; rot [1, 2, 3]"));
		// (1 + 2i)(3 - i) = 3 - i + 6i + 2 = 5 + 5i.
		assertEquals("5 + 5*i : complex", eval("(1 + 2*i) * (3 - i)"));
	}

	/**
	 * A function keeps the values its free names had when it was made.
	 */
	public void testClosures() throws Exception {
		// k is rebound to 100 after addk is made, yet addk 1 gives 6, so the function kept k = 5.
		assertEquals("6 : int", eval("val k = 5; fun addk x = x + k; val k = 100; addk 1"));
		assertEquals("42 : int", eval("fun add x y = x + y; val inc = add 41; inc 1"));
	}

	public void testIntsGrowAndDivide() throws Exception {
		assertEquals("2147483648 : int", eval("2147483647 + 1"));
		assertEquals("1267650600228229401496703205376 : int", eval("2 ^ 100"));
		// Dividing two ints with / gives a real, not a truncated int.
		assertEquals("3.5 : real", eval("7 / 2"));
		assertEquals("(-3, -1) : int * int", eval("(-7 div 2, -7 mod 3)"));
		// Here big = 2^40, so -(2^40 + 1) div 2^40 gives -1 with remainder -1, matching division
		// that truncates toward zero and a remainder that takes the dividend's sign, also for
		// values past 32 bits.
		assertEquals("(-1, -1) : int * int", eval("val big = 2 ^ 40; ((-big - 1) div big, (-big - 1) mod big)"));
		assertEquals("true : bool", eval("1 = 1.0"));
		assertEquals("10000000000000 : real", eval("1e13"));
	}

	public void testComplexFunctions() throws Exception {
		assertEquals("0 + 2*i : complex", eval("sqrt (-4)"));
		// sin i equals i times sinh 1, printed to twelve decimals.
		assertEquals("0 + 1.175201193644*i : complex", eval("sin i"));
	}

	public void testUnits() throws Exception {
		// Evaluated only for its effect: it defines the units m, s and km that every following
		// line depends on.
		Miffs.getInstance().eval("baseunit m s; val km = 1000 * m");
		assertEquals("3 km : scalar", eval("coerce (3000 m, km)"));
		// The sum is shown in the left operand's unit: 3 km + 500 m = 3.5 km.
		assertEquals("3.5 km : scalar", eval("3 km + 500 m"));
		assertEquals("5 m s^-1 : scalar", eval("10 m / 2 s"));
		// Dividing like dimensions cancels the units and leaves a plain real.
		assertEquals("3000 : real", eval("3 km / 1 m"));
		assertEquals("true : bool", eval("2 km > 3 m"));
		// Units of different dimensions cannot be converted or added.
		assertFails("coerce (3 km, s)", "Cannot convert 3 km : scalar to s");
		assertFails("3 km + 1 s", "Cannot convert");
	}

	public void testBuiltIns() throws Exception {
		assertEquals("(3, [3, 2, 1], 1, [2], 0) : int * int list * int * int list * int",
			eval("(length [1, 2, 3], rev [1, 2, 3], hd [1, 2], tl [1, 2], length (tl [1]))"));
		assertEquals("(false, true, false) : bool * bool * bool",
			eval("(not true, isSub (2.5, 1), isSub (1, 2.5))"));
		assertEquals("(5, 3, 4, 3, 2, 1.570796326795) : real * real * real * real * real * real",
			eval("(abs (3 + 4*i), re (3 + 4*i), im (3 + 4*i), ceil 2.3, floor 2.7, arg i)"));
		assertEquals("2 : int", eval("eval \"1 + 1\""));
		assertEquals("true : bool", eval("time () > 0 andalso random () < 1.0 && isPrime 97"));
		assertEquals("(true, false) : bool * bool", eval("(isPrime 100000000003, isPrime 100000000001)"));
		assertTrue(eval("vals ()").indexOf("val isPrime") >= 0);
	}

	public void testUseFile() throws Exception {
		File f = new File("target/use-test.miffs");
		FileWriter w = new FileWriter(f);
		// The file holds a // comment, so use must skip comments.
		w.write("fun sq x = x * x; // a comment\nval fromFile = sq 7");
		w.close();
		Miffs.getInstance().eval("use \"target/use-test.miffs\"");
		assertEquals("49 : int", eval("fromFile"));
		// use accepts a file: URI as well as a relative path, and the loaded sq is visible
		// afterwards.
		assertEquals("100 : int", eval("use \"" + f.toURI() + "\"; sq 10"));
	}

	public void testErrors() throws Exception {
		assertFails("nosuchname", "Label 'nosuchname' not recognised");
		// Zero-based, char 4 of "1 2 )" is the stray closing parenthesis.
		assertFails("1 2 )", "Evaluation terminated early at char 4");
		assertFails("1 +", "Badly formed infix expression");
		assertFails("\"open", "Unterminated string");
		assertFails("hd []", "empty list");
		assertFails("abort \"stop\"", "Abort: stop");
		assertFails("fun f 0 = 0; f 1", "Unable to match any pattern");
		assertFails("val [a, b] = [1]", "shorter than pattern");
		assertFails("if 1 then 2 else 3", "Cannot apply 'if' to 1 : int");
		assertFails("1 + \"a\"", "types do not permit it");
	}

	public void testLoadImage() throws Exception {
		BufferedImage im = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
		im.setRGB(0, 0, 0xffff0000);
		im.setRGB(1, 0, 0xff00ff00);
		im.setRGB(0, 1, 0xff0000ff);
		im.setRGB(1, 1, 0xffffffff);
		File f = new File("target/load-image-test.png");
		ImageIO.write(im, "png", f);
		// Pixels come back as a list of rows, each row read left to right.
		assertEquals("[[0xffff0000, 0xff00ff00], [0xff0000ff, 0xffffffff]] : pixel list list",
			eval("(native \"rich.miffs.imagelibrary.MiffsImageLibrary$LoadImage\") \"" + f.toURI() + "\""));
		// pom.xml is not an image, so the native loader reports a failure.
		assertFails("(native \"rich.miffs.imagelibrary.MiffsImageLibrary$LoadImage\") \""
			+ new File("pom.xml").toURI() + "\"", "No image could be read");
	}

	public void testXMLDump() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Parses without evaluating and writes the parse tree as indented XML.
		InputTok.makeInput(new TokenIterator("val x = a < b; [\"&\"]"), new ParseContext())
			.writeFormattedXMLString(out);
		String xml = out.toString();
		assertTrue(xml, xml.indexOf("<input>\n  <defn_val>\n    <pattern>") >= 0);
		// The XML writer escapes < and & in names and strings.
		assertTrue(xml, xml.indexOf("<name>&lt;</name>") >= 0);
		assertTrue(xml, xml.indexOf("<const>\"&amp;\" : string</const>") >= 0);
	}
}
