package rich;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.JarFile;

/** Class JarExplorer
 * - List "runnable" classes in a JAR file or directory; user can then choose
 * to run a class's main() as part of this JVM (to save startup time).
 */
public class JarExplorer {

	/** Flag verbose mode */
	public static final boolean VERBOSE = false;

	/** The Class[] argument to the main method */
	private static final Class[] mainArgTypes = 
		new Class[] { String[].class };

	/** The sorted list of found classes, sorted by name */
	private SortedSet classList = new TreeSet(new ClassNameComparator());

	/** 
	 * Main method. Create a JarExplorer, and handle options.
	 */
	public static void main(String[] args) throws Exception {
		// With arguments, each path is scanned on its own and a failure in one is reported without
		// stopping the others; with none, the JVM class path is scanned instead.
		JarExplorer explorer = new JarExplorer();

		if (args.length>0) {
			for (int i=0; i<args.length; i++) {
				try {
					explorer.addFromFile(new File(args[i]));
				} catch (Exception e) {
					System.err.println("Error searching in \"" + args[i] + "\": " + e);
				}
			}
		} else {
			// Each entry of the class path is scanned in turn, a failure in one reported as above.
			explorer.classpath = System.getProperty("java.class.path");
			String[] entries = explorer.classpath.split(File.pathSeparator);
			for (int i=0; i<entries.length; i++) {
				File cp = new File(entries[i]);
				// A relative entry is resolved against the working directory only for the printed
				// message and the scan.
				if (!cp.isAbsolute())
					cp = new File(System.getProperty("user.dir") +
						File.separator + cp);
				System.out.println("Class path entry " + cp);
				try {
					explorer.addFromFile(cp);
				} catch (Exception e) {
					System.err.println("Error searching in \"" + cp + "\": " + e);
				}
			}
		}

		explorer.displayOptions();
	}

	/** 
	 * append to the list of classes that should have main() checked,
	 * either a .JAR file, or a directory of .class and/or .JAR Files.
	 */
	public void addFromFile(File cp) throws Exception {
		
		if (VERBOSE)
			System.out.println("Trying " + cp);
	
		// Top-level directories are scanned with ignoreJars false, so JAR files directly inside
		// are read, but JARs in subdirectories are not.
		if (cp.isDirectory()) {
			addPackage(classList, "", cp, false);
			return;
		}
	
		// The extension check is case-insensitive, so "LIB.JAR" is accepted.
		if (!cp.getName().toLowerCase().endsWith(".jar"))
			throw new IllegalArgumentException("Don't know what to do: path is neither a directory nor a JAR file");
	
		addJar(classList, new JarFile(cp));
	}
	
	/** The classpath */
	public String classpath;

	/** Display options, allow choice, run. */
	public void displayOptions() throws Exception {
		System.out.println("The following types have main() methods:");
		int i = 0;
		// Numbering starts at 1 and follows the name order of the sorted set; the selection loop
		// below counts in the same order.
		for (Iterator it = classList.iterator(); it.hasNext(); ) {
			Class curr = (Class) it.next();
			System.out.println(rightAlignInt(++i, 2) + ": " +
				curr.getName());
		}
		System.out.println();
		// classpath is set only when no arguments were given, so the hint names the path actually
		// scanned.
		if (classpath != null) {
			System.out.println("Run `java -cp " + classpath +
				" <typename>` to run one of the above directly");
			System.out.print("or enter a number here: ");
		} else {
			System.out.println("Enter a number to launch one");
		}

		// Read an integer, as raw bytes
		StringBuffer line = new StringBuffer();
		int ch = -1;
		// Reads raw bytes up to CR, LF or end of input; each byte becomes one char, so only
		// single-byte input parses as intended.
		while (-1 != (ch = System.in.read())) {
			if (ch == '\r' || ch == '\n')
				break;
			line.append((char)ch);
		}
		// Consume the byte following a CR
		if (ch == '\r') {
			// For CRLF input this swallows the LF; a lone CR at end of input makes the extra read
			// block or return -1.
			ch = System.in.read();
		}
		// An empty line, or end of input with nothing read, exits without running anything.
		if (line.length() == 0)
			return;
		try {
			int choice = Integer.parseInt(line.toString());
			// Bounds are checked before the walk, so the countdown below always reaches zero
			// exactly once.
			if (choice < 1 || choice > classList.size()) {
				System.err.println("\nNumber not between 1 and " +
				classList.size() + ": exiting");
				return;
			}
	
			// Find the corresponding class
			for (Iterator it = classList.iterator(); it.hasNext(); ) {
				Class curr = (Class) it.next();
				// choice counts down to zero at the chosen position; for example 3 runs the third
				// listed class.
				if (--choice == 0) {
					// Finally, invoke the requested class
					Method main = curr.getMethod("main", 
						mainArgTypes);
					// Execute it
					main.invoke(null, new Object [] { new String [] { } } );
				}
			}
		} catch (NumberFormatException e) {
			System.err.println("\nBad number format: exiting");
		}
	}
	
	/** Recurse through this package and locate classes with a main().
	 * JAR files in subdirectories are ignored when ignoreJars is set.
	 */
	private void addPackage(Set classList, String packageName, File directory, boolean ignoreJars) {
		// listFiles returns null for an unreadable directory, which would throw here before the
		// per-file handler.
		File filesHere[] = directory.listFiles();
	
		// The try covers one entry, so a failing file is reported and the loop continues.
		for (int i=0; i<filesHere.length; i++) try {
			if (filesHere[i].isDirectory()) {
				addPackage(classList, 
					packageName + 
					(packageName == "" ? "" : ".") +
					filesHere[i].getName(),
					filesHere[i], true);
				continue;
			} 
	
			// Class file?
			if (filesHere[i].getName().toLowerCase().endsWith(".class")) {
				String classname = filesHere[i].getName();
				classname = classname.substring(0, 
					classname.length() - ".class".length());
				classname = packageName + 
					(packageName == "" ? "" : ".") +
					classname;
				try {
					// Class.forName loads through this class's loader, so only classes reachable
					// on the running class path are found; static initialisers run here.
					Class clas = Class.forName(classname);
					if (VERBOSE)
						System.out.println("X: " + classname);
					// getMethod finds public main(String[]) only, inherited ones included; its
					// absence is the normal skip case.
					clas.getMethod("main", mainArgTypes);
					classList.add(clas);
				} catch (NoSuchMethodException e) {
					// ignore
				} catch (Throwable e) {
					System.err.println("Unable to load class " + classname + ": " + e);
				}
				continue;
			}
	
			if (filesHere[i].getName().toLowerCase().endsWith(".jar")) {
				if (ignoreJars) 
					System.err.println("Ignoring JAR file: " + filesHere[i]);
				else
					addJar(classList,
						new JarFile(filesHere[i]));
			}
		} catch (Exception e) {
			System.err.println("Error on file " + filesHere[i] + " : " + e);
		}
	}
	
	
	/** Read the entries of a JAR and add the classes with a main() to the class list
	 */
	private void addJar(Set classList, JarFile jf) throws IOException {
		for (Enumeration en = jf.entries(); en.hasMoreElements(); ) {
			String name = en.nextElement().toString();
			if (name.endsWith(".class")) {
				// JAR entry names always use '/', so this turns a path like "a/b/C.class" into
				// "a.b.C".
				String classname = name.replace('/', '.');
				classname = classname.substring(0, 
					classname.length() - ".class".length());
				try {
					Class clas = Class.forName(classname);
					if (VERBOSE)
						System.out.println("X: " + classname);
					clas.getMethod("main", mainArgTypes);
					classList.add(clas);
				} catch (NoSuchMethodException e) {
					// ignore
				} catch (Throwable e) {
					System.err.println("Unable to load class " + classname + ": " + e);
				}
			}
		}
		jf.close();
	}
	
	/**
	 * Pads on the left with spaces to width; for example 7 at width 2 gives " 7". Longer numbers
	 * are left as they are.
	 */
	private String rightAlignInt(int i, int width) {
		String s = Integer.toString(i);
		while (s.length() < width) {
			// Padding is added at most 16 spaces per pass, repeating until the width is met.
			s = new String(SPACE_ARRAY, 0, 
				Math.min(width - s.length(), SPACE_ARRAY.length)) + s;
		}
		return s;
	}
	private static final char[] SPACE_ARRAY = new char[] {
		' ', ' ', ' ', ' ',
		' ', ' ', ' ', ' ',
		' ', ' ', ' ', ' ',
		' ', ' ', ' ', ' ',
	};
	
	/**
	 * Orders classes by fully qualified name; classes with the same name from different loaders
	 * count as duplicates in the set.
	 */
	private static class ClassNameComparator implements Comparator {
		ClassNameComparator() {}
		public int compare(Object o1, Object o2) {
			return ((Class)o1).getName().compareTo(((Class)o2).getName());
		}
	}
}
