package rich.util;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Follows a link clicked in a {@link JEditorPane} by showing its page there.
  */

public class Hyperactive implements HyperlinkListener {

  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only a click follows a link; the mouse entering or leaving a link does nothing.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      try {
        ((JEditorPane) e.getSource()).setPage(e.getURL());
      } catch(Exception ex) {
        // If the page cannot be loaded, the trace is printed and the pane keeps its current page.
        ex.printStackTrace();
      }
    }
  }
}
