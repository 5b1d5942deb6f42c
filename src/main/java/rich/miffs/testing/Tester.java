/*
 * Runs a reflective test suite: main scans the classes nested in Tester and takes each one's
 * public static, no-argument, void methods whose names start with doTest. runTestMethod invokes
 * each of these in turn and prints a dotted pass or fail line, and main finally prints a summary.
 * Tests signal failure by throwing; assertEqual and assertEvalEqual throw AssertionException on a
 * mismatch.
 */
package rich.miffs.testing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import rich.miffs.Miffs;
import rich.miffs.MiffsException;
import rich.miffs.ParseException;
import rich.miffs.TokenIterator;
import rich.miffs.value.Value;
import rich.miffs.value.ValueInt;
import rich.miffs.value.ValueReal;

/**
* A simple test framework. Every class declared inside the Tester class
* that has public, static, void-returning methods with names of the form
* <I>doTestFoo</I> and no args is treated as a test suite, and all such
* methods in it are run as tests.
*
* Tests signal failure by throwing an exception.
*/
public class Tester {

	/**
	 * When true, a failing test prints its full stack trace to standard output; when false, only
	 * the exception's toString is printed.
	 */
	public static final boolean SHOW_STACK_TRACES = true;

	public static final boolean RUN_DEBUG_TESTS = false;

	public static final boolean PRINT_REFLECTION_DEBUG_MESSAGES = false;


	public static void main(String[] args) {
		boolean allPassed = true;

		//Run all public, static, void-returning methods named doTest* in classes
		//declared inside Tester.
		Class c = Tester.class;

		// getDeclaredClasses also returns the private member classes, so each nested suite is
		// found; a class with no matching methods prints no header.
		Class[] subclasses = c.getDeclaredClasses();
		for (int i=0; i<subclasses.length; ++i) {
			Method[] theirMethods = getTestMethods(subclasses[i]);
			if (theirMethods.length > 0) {
				String subclassName = subclasses[i].getName();
				// Strips the binary name up to '$', so rich.miffs.testing.Tester$UnitsTests prints
				// as UnitsTests.
				subclassName = subclassName.substring(subclassName.indexOf('$') + 1);
				System.out.println();
				System.out.println("********** Test suite " +
					subclassName + ":");
				for (int j=0; j<theirMethods.length; ++j) {
					// The &= keeps every remaining test running after a failure, while allPassed
					// stays false from the first failure on.
					allPassed &= runTestMethod(theirMethods[j]);
				}
			}
		}

		System.out.println();
		System.out.println("**********");
		System.out.println(allPassed ? "All tests passed." :
			"Some tests failed! See above for details.");
	}

	/** Run the given test method, and return true if it is successful. */
	private static boolean runTestMethod(Method method) {
		final String startMsg = "Starting test " +
			method.getName().substring("doTest".length());
		System.out.print(startMsg);
		try {
			// The null receiver works because the methods are static; anything a test throws
			// arrives wrapped in InvocationTargetException.
			method.invoke(null, new Object[0]);
			// Pads the line with dots to 70 characters: "Starting test SomeArith" is 23
			// characters, so 47 dots come before the result, and a message of 70 or more
			// characters gets none.
			for (int j=0; j<70 - startMsg.length(); ++j)
				System.out.print('.');
			System.out.println("passed");
			return true;
		}
		catch (Exception e) {
			Throwable failure = e;
			// Unwraps the test's own exception so that the report shows the AssertionException or
			// evaluation error rather than the reflection wrapper.
			if (failure instanceof InvocationTargetException &&
				failure.getCause() != null) {
				failure = failure.getCause();
			}
			for (int j=0; j<70 - startMsg.length(); ++j)
				System.out.print('.');
			System.out.println("failed!");

			if (SHOW_STACK_TRACES)
				failure.printStackTrace(System.out);
			else
				System.out.println(failure.toString());

			return false;
		}
	}

	private static Method[] getTestMethods(Class c) {
		ArrayList vec = new ArrayList();
		Method[] methods = c.getMethods();
			for (int i=0; i<methods.length; ++i) {
			Method method = methods[i];
			final String name = method.getName();
				// The modifier string must be exactly "public static", so a test method that is
				// also final or synchronized would be skipped.
				if (name.startsWith("doTest") && // test name?
				(Modifier.toString(method.getModifiers()).equals(
				"public static") && // right method stuff?
				method.getReturnType().equals(Void.TYPE) && // empty return type
				(method.getParameterTypes().length == 0) // empty arg list?
				)) {
				vec.add(method);
			}
		}

		return (Method[])vec.toArray(new Method[vec.size()]);
	}

	/** harness to know that my assert() works. */
	public static void doTestNullTest() throws Exception { }


	private static void assertEqual (Object expecting, Object found)
		throws AssertionException {
		// Passes when both are null or when expecting.equals(found) holds; a null expectation
		// fails against any non-null value, and String.valueOf shows a null as "null" in the
		// message.
		if ( (expecting == null || found == null) && (expecting == found) )
			return;
		if (expecting != null && expecting.equals(found)) return;

		throw new AssertionException(String.valueOf(expecting), String.valueOf(found));
	}

	/**
	* evaluate both arguments and verify that they are equal.
	* @exception AssertionException if not equal,
	* else MiffsException if problem evaluating.
	*/
	private static void assertEvalEqual(String left, String right)
		throws MiffsException, AssertionException {
			Miffs miffs = Miffs.getInstance();
		Value leftValue = miffs.eval(left);
		Value rightValue = miffs.eval(right);
		assertEqual(leftValue, rightValue);
	}

	/** harness to know that my assert() works. */
	public static void doTestFailTest() throws Exception {
		throw new Exception("this test always fails!");
	}

	private static class TokenIteratorTests {
		/**
		* things like comments are supposed to be handled at a different
		* level.
		*/
		public static void doTestTokenIteratorSimple() throws Exception {
			// The comment text yields no tokens, so this source gives three words and then null at
			// the end of input.
			TokenIterator ti = new TokenIterator("one /* */ two three // asdf ");
			Tester.assertEqual("one", ti.readToken());
			Tester.assertEqual("two", ti.readToken());
			Tester.assertEqual("three", ti.readToken());
			Tester.assertEqual(null, ti.readToken());
		}

		public static void doTestTokenIteratorConstants() throws Exception {
			// Both 1e4 and 1e+4 read as 10000.0 and .3e-4 as 3e-5; a plain "1" reads as a
			// ValueReal 1.0, while the 0x forms give ValueInt.
			TokenIterator ti = new TokenIterator(" 1.34 .345 1 1e4 1e+4 1e-4 .3e-4 1.3e-4 1.3e+4 0x235 0x0 ");
			Tester.assertEqual(new ValueReal(1.34), ti.readToken());
			Tester.assertEqual(new ValueReal(.345), ti.readToken());
			Tester.assertEqual(new ValueReal(1.0), ti.readToken());
			Tester.assertEqual(new ValueReal(10000.0), ti.readToken());
			Tester.assertEqual(new ValueReal(10000.0), ti.readToken());
			Tester.assertEqual(new ValueReal(1e-4), ti.readToken());
			Tester.assertEqual(new ValueReal(3e-5), ti.readToken());
			Tester.assertEqual(new ValueReal(1.3e-4), ti.readToken());
			Tester.assertEqual(new ValueReal(1.3e4), ti.readToken());
			Tester.assertEqual(new ValueInt(0x235), ti.readToken());
			Tester.assertEqual(new ValueInt(0x0), ti.readToken());
			Tester.assertEqual(null, ti.readToken());
		}

		public static void doTestTokenIteratorNestedBuffering()
			throws ParseException, AssertionException {
			TokenIterator ti = new TokenIterator("one two three four five six");
			Tester.assertEqual("one", ti.readToken());

			// mark returns a ticket, reset rewinds to where that ticket was taken, and revoke
			// drops it so reading goes forward. The tickets nest: ticket2 is reset and revoked
			// inside ticket1's span, and resetting ticket1 afterwards still replays from "two".
			Object ticket1 = ti.mark();
			Tester.assertEqual("two", ti.readToken());

			Object ticket2 = ti.mark();
			Tester.assertEqual("three", ti.readToken());
			Tester.assertEqual("four", ti.readToken());

			ti.reset(ticket2);
			Tester.assertEqual("three", ti.readToken());
			Tester.assertEqual("four", ti.readToken());

			ti.revoke(ticket2);
			Tester.assertEqual("five", ti.readToken());

			ti.reset(ticket1);
			Tester.assertEqual("two", ti.readToken());
			Tester.assertEqual("three", ti.readToken());
			Tester.assertEqual("four", ti.readToken());
			Tester.assertEqual("five", ti.readToken());

			ti.revoke(ticket1);
			Tester.assertEqual("six", ti.readToken());

			//boundary case
			ti = new TokenIterator("");
			// An empty source gives null both before and after a reset.
			ticket1 = ti.mark();
			Tester.assertEqual(null, ti.readToken());
			ti.reset(ticket1);
			Tester.assertEqual(null, ti.readToken());

		}
	}

	private static class EvaluationTests {
		public static void doTestGenerate100Primes() throws Exception {
			Miffs miffs = Miffs.getInstance();

			// Streams are pairs of a head and a thunk for the rest; naturals starts at 1, filter
			// forces thunks past non-matches, and getFirstN forces n elements into a list.
			miffs.eval("val naturals = let fun f n = (n, fn () => f (n+1)) in f 1 end; ");
			miffs.eval("fun filter p (n, f) = if p n then (n, fn () => filter p (f())) else filter p (f());");
			miffs.eval("fun getFirstN(0,_) = [] | getFirstN(n,(x,f)) = x :: getFirstN(n-1,f());");

			//construct first 100 primes using isPrime to recognize primes.
			Value first100PrimesByIsPrime = miffs.eval("getFirstN(100, filter isPrime naturals)");

			//construct first 100 primes using the 'sieve' definition.
			miffs.eval("fun notMult n x = if x mod n = 0 then false else true; " +
				"fun sieve (n, f) = (n, fn () => sieve (filter (notMult n) (f()))); " +
				"val primes = let val (1, f) = naturals in " +
				"   sieve (f())" +
				"end");
			// Both ways must give the same 100-element list; the sieve drops 1 by matching the
			// pattern (1, f) and starts sieving at 2.
			Tester.assertEqual(first100PrimesByIsPrime,
				miffs.eval("getFirstN(100, primes)"));
		}

		public static void doTestSomeArith() throws Exception {
			// Tuple addition works component by component, (1+4, 2+5, 3+6) = (5,7,9), and 3*4+5 =
			// 17 only if * binds tighter than +.
			assertEvalEqual("(5,7,9)", "(1,2,3)+(4,5,6)");
			assertEvalEqual("17", "3*4+5");
		}
	}

	private static class ComplexNumberTests {

		public static void doTestEToIPi() throws Exception {
			assertEvalEqual("e^(i*pi)", "-1");
		}

		public static void doTestMult() throws Exception {
			// (1+2i)(-3+4i) = -3 + 4i - 6i + 8i² = -11 - 2i, and dividing back by (-3+4i) recovers
			// 1+2i.
			assertEvalEqual("(1 + 2*i)*(-3+4*i)", "-11 + -2*i");
			assertEvalEqual("(-11 + -2*i)/(-3+4*i)", "1 + 2*i");
		}
	}

	private static class UnitsTests {

		/**
		* verify that units implemented okay.
		*/
		public static void doTestConvertDistance() throws Exception {
			Miffs miffs = Miffs.getInstance();

			// Derives km, yard (m / 1.0936) and mile (1760 yards) from the base unit m; 1760 /
			// 1.0936 / 1000 ≈ 1.60936, so the coerced value must be within 0.001 of 1.6093.
			miffs.eval("baseunit m");
			miffs.eval("val km = 1000 * m");
			miffs.eval("val yard = m / 1.0936");
			miffs.eval("val mile = 1760*yard");

			miffs.eval("val mileInKm = (native \"Coerce\") (1 mile, km)");
			assertEqual(
				miffs.eval("true"),
				miffs.eval("abs(mileInKm / km - 1.6093) < 0.001"));
		}
	}

	/**
	 * The two-string constructor formats the expected and found text into a message and passes it
	 * to the one-string constructor.
	 */
	private static class AssertionException extends Exception {
		public AssertionException(String expecting, String found) {
			this("Assertion failed. Expecting '" +
				expecting +
				"', found '" +
				found +
				"'");
		}

		public AssertionException(String message) {
			super(message);
		}
	}

}
