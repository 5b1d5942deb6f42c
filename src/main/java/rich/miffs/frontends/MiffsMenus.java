/*
 * Builds the Swing menu bar for a SwingFront and routes its commands. The Evaluate item is handed
 * to the front's own action handler, the two radio items switch its view by index, and Help opens
 * the manual in an HTML viewer.
 */
package rich.miffs.frontends;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import rich.util.HTMLViewer;
import rich.util.MenuFactory;

/**
 * The menu bar of a SwingFront: Go, the two views, auto-insert of "ans" and the manual.
 */
public class MiffsMenus implements ActionListener {

	static final String ONE_LINE = "One-Line Input";
	static final String MULTI_LINE = "Multi-Line Input";
	static final String MANUAL = "Manual";

	private final SwingFront front;

	public MiffsMenus(SwingFront front) {
		this.front = front;
	}

	/**
	 * actionPerformed matches the incoming commands against these same label strings, so a changed
	 * label must change in both places. Both radio items share the group "view", with one-line
	 * selected at start.
	 */
	public JMenuBar generate() {
		return MenuFactory.makeMenu(new MenuFactory.MenuModel[] {
			new MenuFactory.MenuModel("Evaluate", MenuFactory.makeMenuItem(SwingFront.GO_STRING,
				KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_MASK))),
			new MenuFactory.MenuModel("View", new Object[] {
				new MenuFactory.RadioModel(ONE_LINE, "view", true),
				new MenuFactory.RadioModel(MULTI_LINE, "view"),
				null,
				front.autoCompleteCb }),
			new MenuFactory.MenuModel("Help", MANUAL) }, this);
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals(SwingFront.GO_STRING))
			front.actionPerformed(e);
		else if (cmd.equals(ONE_LINE))
			front.switchToView(0);
		else if (cmd.equals(MULTI_LINE))
			front.switchToView(1);
		else if (cmd.equals(MANUAL)) {
			// A failure to open the manual is printed to the front as an error instead of leaving
			// the event handler.
			try {
				new HTMLViewer("MIFFS Manual", front.getManURL(),
					(Frame)SwingUtilities.getAncestorOfClass(Frame.class, front));
			}
			catch (Exception ex) {
				front.println(ex, SwingFront.ST_ERR);
			}
		}
	}
}
