/*
 * Drives the stand-alone window directly: text goes into the one-line field or the multi-line pane
 * and is submitted by posting an action event or clicking menu items found by label, then the
 * transcript's text and foreground colours are checked. One window is built on first use and
 * shared by every test, so setUp turns auto-insert back on and returns to the first view each
 * time. Some checks sleep while waiting for work done after input, such as the inserted "ans" or
 * the manual page loading.
 */
package rich.miffs.frontends;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import junit.framework.TestCase;

/**
 * The window, as SwingFront.main builds it; it needs a display.
 */
public class SwingFrontTest extends TestCase {

	/**
	 * Static because JUnit makes a new test object per method; init must run once for the whole
	 * class.
	 */
	private static SwingFront front;

	protected void setUp() {
		if (front == null) {
			front = new SwingFront();
			front.isStandAlone = true;
			front.init();
		}
		// testAutoInsertAns turns this off, so it is reset before every test.
		front.autoCompleteCb.setState(true);
		front.switchToView(0);
	}

	private static String transcript() {
		return front.transcript.getText();
	}

	private static void enter(String input) {
		front.inputField.setText(input);
		// Fires the field's action listeners just as pressing Enter would.
		front.inputField.postActionEvent();
	}

	private static JMenuItem menuItem(String text) {
		for (int i = 0; i < front.getJMenuBar().getMenuCount(); i++) {
			JMenu menu = front.getJMenuBar().getMenu(i);
			for (int j = 0; j < menu.getItemCount(); j++)
				if (menu.getItem(j) != null && menu.getItem(j).getText().equals(text))
					return menu.getItem(j);
		}
		throw new AssertionError("No menu item " + text);
	}

	/**
	 * Reads the foreground of the first character of the last occurrence of the text.
	 */
	private static Color colourAt(String text) {
		StyledDocument doc = front.transcript.getStyledDocument();
		return StyleConstants.getForeground(
			doc.getCharacterElement(transcript().lastIndexOf(text)).getAttributes());
	}

	public void testTypingAndEnter() {
		enter("3*4+5");
		assertTrue(transcript(), transcript().endsWith("3*4+5\nval ans = 17 : int\n"));
		// Input is echoed in blue, while errors are shown in red.
		assertEquals(Color.blue, colourAt("3*4+5"));
		enter("nosuchname");
		assertTrue(transcript(), transcript().endsWith("Label 'nosuchname' not recognised\n"));
		assertEquals(Color.red, colourAt("Label 'nosuchname'"));
	}

	private static String typeFirst(String s) throws Exception {
		front.inputField.setText("");
		front.inputField.getDocument().insertString(0, s, null);
		// The result is read only after a half-second wait, giving the "ans" prefix time to be
		// added after the insert.
		Thread.sleep(500);
		return front.inputField.getText();
	}

	public void testAutoInsertAns() throws Exception {
		// With auto-insert on, an operator typed first gets "ans" put before it.
		assertEquals("ans+", typeFirst("+"));
		menuItem("Auto Insert \"ans\"").doClick();
		assertFalse(front.autoCompleteCb.getState());
		assertEquals("+", typeFirst("+"));
	}

	public void testMenus() throws Exception {
		menuItem(MiffsMenus.MULTI_LINE).doClick();
		// The multi-line view moves focus to the input pane; ONE_LINE moves it back below.
		assertSame(front.inputPane, front.focusComponent);
		front.inputPane.setText("val a = 2;\na * 21");
		menuItem(SwingFront.GO_STRING).doClick();
		assertTrue(transcript(), transcript().endsWith("val ans = 42 : int\n"));
		menuItem(MiffsMenus.ONE_LINE).doClick();
		assertSame(front.inputField, front.focusComponent);

		menuItem(MiffsMenus.MANUAL).doClick();
		JEditorPane page = null;
		// The manual opens in a dialog, so showing JDialogs are searched for an editor pane.
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof JDialog && windows[i].isShowing())
				page = (JEditorPane)find(((JDialog)windows[i]).getContentPane());
		assertNotNull(page);
		// Waits up to 50 × 100 ms, five seconds, for the page text to load.
		for (int i = 0; i < 50 && page.getText().indexOf("Built-ins") < 0; i++)
			Thread.sleep(100);
		assertTrue(page.getText(), page.getText().indexOf("Built-ins") >= 0);
	}

	/**
	 * Looks only at direct children of the container, not deeper nested components.
	 */
	private static Component find(Container c) {
		for (int i = 0; i < c.getComponentCount(); i++)
			if (c.getComponent(i) instanceof JEditorPane)
				return c.getComponent(i);
		return null;
	}
}
