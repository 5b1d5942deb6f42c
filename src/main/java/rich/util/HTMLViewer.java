/*
 * Shows an HTML page from a URL in a non-editable editor pane inside a dialog, which the
 * constructor builds and shows at once. actionPerformed can load a local HTML file into the same
 * pane through a file chooser. Load failures are printed and leave the pane as it was.
 */
package rich.util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/** A simple HTML viewer, showing a page in a read-only
  * {@link JEditorPane} inside a dialog.
  */

public class HTMLViewer {
  private JEditorPane jep;

  public HTMLViewer(String title, URL location, Frame owner) {
    jep = new JEditorPane();

    JDialog dialog = new JDialog(owner, title);

    // Closing disposes only this dialog, not the owner or the application.
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

    // The editor pane fires hyperlink events to listeners only while it is non-editable.
    jep.setEditable(false);
    jep.addHyperlinkListener(new Hyperactive());

    try {
      jep.setPage(location);
    } catch(Exception e) {
      e.printStackTrace();
    }

    dialog.getContentPane().add(jep);

    dialog.setSize(550, 450);
    dialog.setLocation(200, 200);
    dialog.setVisible(true);
  }


  public void actionPerformed(ActionEvent e) {
    String cmd = e.getActionCommand();

    if (cmd.equals("Open")) {
      JFileChooser chooser;
      try {
        // A security manager may refuse to let user.dir be read; the chooser then opens at its
        // default directory.
        chooser = new JFileChooser(System.getProperty("user.dir"));
      } catch(SecurityException sE) {
        chooser = new JFileChooser();
      }

      chooser.setFileFilter(new FileFilter() {
        public boolean accept(File f) {
          String path = f.getPath().toLowerCase();
          // Directories are accepted so the user can navigate into them; lowercasing the path
          // makes the extension test case-insensitive.
          if (f.isDirectory() || path.endsWith(".htm") || path.endsWith(".html"))
            return true;
          return false;
        }

        public String getDescription() {
          return "HTML Files (*.htm, *.html)";
        }
      });

      try {
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
          jep.setPage(chooser.getSelectedFile().toURL());
        }
      } catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }
 }
