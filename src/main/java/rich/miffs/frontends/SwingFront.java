package rich.miffs.frontends;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import rich.miffs.MessageListener;
import rich.miffs.Miffs;
import rich.miffs.MiffsException;

/**
 * Swing front end for Miffs. It runs as an applet or, through main, in its own frame. Input typed
 * in a single-line field or a multi-line pane is evaluated, and the echo, results and errors are
 * written to a styled transcript.
 */
public class SwingFront extends JApplet
	implements ActionListener, WindowFocusListener, DocumentListener,
	MessageListener {

	/**
	 * Set only by main, so it stays 0 when the class is loaded as an applet.
	 */
	static long startTimeMillis;

	public long getStartTimeMillis() {
		return startTimeMillis;
	}


	public static void main(String[] args) {
		startTimeMillis = System.currentTimeMillis();
		
		// Create the top-level container and add contents to it. 
		JFrame frame = new JFrame("MIFFS v" + Miffs.VERSION);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Container content = frame.getContentPane();

		// Set up the content pane.
		SwingFront swingFront = new SwingFront();
		// Must be set before init, because getFile picks the current directory instead of the
		// applet code base from this flag.
		swingFront.isStandAlone = true;
		swingFront.init();
		// Window focus events pass focus on to whichever input component is active.
		frame.addWindowFocusListener(swingFront);
		content.add(swingFront);

		//Display the window.
		frame.setLocation(200,200);
		frame.setSize(450,350);
		frame.setVisible(true);
	}


	/**
	* Return the location of the MIFFS manual as a URL
	*/
	public URL getManURL() throws MalformedURLException {
		return getClass().getResource("/manual/index.htm");
	}


	Miffs miffs;
	boolean isStandAlone = false;

	JTextComponent focusComponent;
	JTextField inputField;
	JTextPane transcript;
	JTextPane inputPane;
	JScrollPane transScr;
	JScrollPane paneScr;

	JCheckBoxMenuItem autoCompleteCb = new JCheckBoxMenuItem("Auto Insert \"ans\"", true);
	

	public static final String GO_STRING = "Go";
	static final String ST_REG = "regular";
	static final String ST_REPLY = "reply";
	static final String ST_ERR = "error";
	static final String ST_TEXT = "text";

	public void init() {
		// Miffs is created first and given this object as its MessageListener, so its messages
		// reach receiveMessage.
		miffs = Miffs.createInstance(this);

		inputField = new JTextField();
		inputField.addActionListener(this);
		inputField.getDocument().addDocumentListener(this);
		inputField.setFont(new Font("Monospaced", Font.PLAIN, 12));

		inputPane = new JTextPane();
		inputPane.setEditable(true);
		inputPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
		paneScr = new JScrollPane(inputPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		transcript = new JTextPane();
		transcript.setEditable(false);
		transScr = new JScrollPane(transcript, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		//Set up styles.
		final Style def = StyleContext.getDefaultStyleContext().
			getStyle(StyleContext.DEFAULT_STYLE);
		// Every other style derives from regular, which derives from def. Setting the font family
		// on def afterwards still reaches all of them through that parent chain.
		Style regular = transcript.addStyle(ST_REG, def);
		StyleConstants.setFontFamily(def, "Monospaced");
		Style s = transcript.addStyle(ST_REPLY, regular);
		StyleConstants.setForeground(s, Color.blue);
		s = transcript.addStyle(ST_ERR, regular);
		StyleConstants.setForeground(s, Color.red);
		s = transcript.addStyle(ST_TEXT, regular);
		StyleConstants.setFontFamily(s, "SansSerif");

		setJMenuBar(new MiffsMenus(this).generate());

		// View 0 is the one-line field under the transcript. Any other value gives the split view
		// with the multi-line pane.
		switchToView(0);
		focusComponent = inputField;
		inputField.requestFocus();
	}

	/**
	 * Moves the current input text into the component being shown, so switching views never loses
	 * what was typed. The content pane is then rebuilt and the focus target is recorded for later
	 * window focus events.
	 */
	public void switchToView(int view) {
		Container c = getContentPane();

		if (view == 0) {
			inputField.setText(inputPane.getText());
			c.removeAll();
			c.setLayout(new BorderLayout());
			c.add(inputField, BorderLayout.SOUTH);
			c.add(transScr, BorderLayout.CENTER);
			focusComponent = inputField;
		}
		else {
			inputPane.setText(inputField.getText());
			c.removeAll();
			c.setLayout(new GridLayout(2, 1, 0, 0));
			c.add(transScr);
			c.add(paneScr);
			focusComponent = inputPane;
		}
		// After removeAll and add, the container has to be validated again before the new layout
		// takes effect.
		validate();
		repaint();
		focusComponent.requestFocus();
	}

	/**
	* Listen for 'enter' keys hit on the inputField or the "Go" command,
	* get the text, respond to it, and select the input text.
	*/
	public void actionPerformed(ActionEvent evt) {
		// Enter in the field evaluates the field. The Go command evaluates whichever component
		// currently has focus. Empty input is ignored in both cases.
		if (evt.getSource() == inputField) {
			String input = inputField.getText();
			if ( (input == null) || (input.equals("")))
				return;
			println(input, ST_REPLY);
			respond(input);
			// Selecting the input lets the next entry replace it just by typing.
			inputField.selectAll();
			inputField.requestFocus();
		}
		else if (evt.getActionCommand().equals(GO_STRING)) {
			String input = focusComponent.getText();
			if ( (input == null) || (input.equals("")))
				return;
			println(input, ST_REPLY);
			respond(input);
			focusComponent.selectAll();
			focusComponent.requestFocus();
		}
	}

	public void respond(String input) {
		try {
			miffs.eval(input);
		}
		catch (MiffsException e) {
			// Evaluation errors go to the transcript in red instead of being passed to the caller.
			println(e, ST_ERR);
		}
	}

	/** implement DocumentListener. */
	public void changedUpdate(DocumentEvent e) {}
	/** implement DocumentListener. */
	public void removeUpdate(DocumentEvent e) {}

	/**
	* handles infix operators typed as first characters
	* by inserting ans in front of them,
	* after the update, later on the event thread.
*/
	public void insertUpdate(DocumentEvent e) {
		Document doc = e.getDocument();
		// This fires only when a single character is typed into an empty document, meaning the
		// operator is the first and only character.
		if ((e.getOffset() == 0) && (doc.getLength() == e.getLength()) &&
			(e.getLength() == 1)) {
			try {
				String s = doc.getText(0,1);
				if (autoCompleteCb.getState() &&
					(s.equals("*") ||  s.equals("/") || s.equals("+"))) {
					// The document cannot be changed from inside its own listener notification, so
					// the "ans" insert runs after this callback, later on the event thread, and only
					// while autoCompleteCb is ticked.
					SwingUtilities.invokeLater(new AddAns(doc, inputField));
				}
			}
			catch (BadLocationException ee) { ee.printStackTrace(); }
		}
	}

	private static class AddAns implements Runnable {
		Document doc;
		JTextComponent jtc;

		public AddAns(Document doc, JTextComponent jtc) {
			this.doc = doc;
			this.jtc = jtc;
		}

		public void run() {
			try {
				// Inserting "ans" before a lone operator turns "+" into "ans+", applying it to the
				// previous result.
				doc.insertString(0, "ans", null);
			}
			catch (BadLocationException ee) { ee.printStackTrace(); }
			// Moves the caret to the end so typing continues after the operator.
			jtc.setCaretPosition(doc.getLength());
			jtc.repaint();
		}

	}

	/**
	* Print the string to the transcript with the given style,
	* and scroll to the end of that output.
	* @param style the name of the style as registered in the JTextPane
	* (e.g. ST_REPLY).
	*/
	protected void print(Object o, String style) {
		Document doc = transcript.getDocument();
		try {
			doc.insertString(doc.getLength(), o.toString(),
				transcript.getStyle(style));
		}
		catch (Exception e) {}
		// The caret moves to the end even if the insert failed, which keeps the transcript
		// scrolled to the latest output.
		transcript.setCaretPosition(doc.getLength());
	}

	/**
	* Print the string to the transcript with the regular style,
	* and scroll to the end of that output.
	*/
	protected void print(Object o) {
		print(o, ST_REG);
	}

	protected void println(Object o, String s) {
		print(o.toString() + "\n", s);
	}
	protected void println(Object o) {
		println(o, ST_REG);
	}


	/** implement WindowFocusListener by choosing the right component
	* to put focus on.
	*/
	public void windowGainedFocus(WindowEvent e) {
		focusComponent.requestFocus();
	}
	/** Dummy implementation of WindowFocusListener. */
	public void windowLostFocus(WindowEvent e) {}


	/**
	* Implement MessageListener. This translates messages from Miffs
	* and prints them out on the output window.
	*/
	public void receiveMessage(String message) {
		println(message);
	}

	/**
	* Get a Reader for a file with the given location (URL).
	* The resolution order is:
	<OL>
	<LI> Try to read the name as a URL as is.
	<LI> Try to read the name prefixed with the current directory (stand-alone)
	or with the CodeBase (applet).
	<LI> Try to read the file as a resource, using Class.getResource().
	* </OL>
	*/
	public Reader getFile(String name) throws IOException {
		try {
			return new InputStreamReader(new URL(name).openStream());
		} catch (IOException firstEx) {
			URL base;
			if (this.isStandAlone)
				base = new File(".").toURL();
			else
				base = this.getCodeBase();
			try {
				// The name is simply appended to the base URL, so a relative name like "lib.mf"
				// resolves against the directory or code base.
				return new InputStreamReader((new URL(base + name)).openStream());
			} catch (IOException secondEx) {
				try {
					URL res = this.getClass().getResource(name);
					if (res != null) {
						return new InputStreamReader(res.openStream());
					}
					else {
						throw new IOException("getResource(\"" + name +
							"\") returned a null value");
					}
				} catch (IOException thirdEx) {
					throw new IOException("File not found: \"" + name + "\"; " +
						firstEx + "; " + secondEx + "; " + thirdEx);
				}
			}
		}
	}

}
