/*
 * Checks JarExplorer.main by swapping System.out and System.in for in-memory streams, so its
 * numbered list of classes with main methods, and its reading of a chosen number, can be checked
 * as plain text.
 */
package rich;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class JarExplorerTest extends TestCase {

	/**
	 * Runs JarExplorer.main with the given standard input; gives what it printed.
	 */
	private static String run(String[] args, String input) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		InputStream oldIn = System.in;
		System.setOut(new PrintStream(out));
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		try {
			JarExplorer.main(args);
		}
		finally {
			// Restoring in finally keeps the real streams for later tests even when main throws.
			System.setOut(oldOut);
			System.setIn(oldIn);
		}
		return out.toString();
	}

	public void testScansEachClassPathEntry() throws Exception {
		// No arguments are passed below, so this test sets both build output folders as the class
		// path to scan.
		System.setProperty("java.class.path",
			"target/test-classes" + File.pathSeparator + "target/classes");
		String out = run(new String[0], "");
		// The first three entries must appear numbered in exactly this order.
		assertTrue(out, out.indexOf(" 1: rich.JarExplorer\n 2: rich.miffs.frontends.SwingFront\n"
			+ " 3: rich.miffs.testing.Tester\n") >= 0);
	}

	/**
	 * Choosing 1 runs JarExplorer itself, which lists the classes a second time.
	 */
	public void testRunsTheChosenClass() throws Exception {
		String out = run(new String[] {"target/classes"}, "1\n");
		String list = "The following types have main() methods:";
		// A first and last index that differ show the heading was printed at least twice.
		assertTrue(out, out.indexOf(list) != out.lastIndexOf(list));
	}
}
