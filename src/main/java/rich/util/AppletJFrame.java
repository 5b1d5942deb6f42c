/*
 * Runs an applet as a standalone program. The constructor places it in a frame and drives the
 * applet lifecycle, and closing the window stops and destroys the applet before the process exits.
 */
package rich.util;

import java.applet.Applet;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class AppletJFrame implements WindowListener {
  private Applet theApplet;
  private JFrame theFrame;

  public AppletJFrame(Applet theApplet, String frameTitle) {
    theFrame = new JFrame(frameTitle);
    theFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    this.theApplet = theApplet;

    theFrame.getContentPane().add(theApplet);

    // init runs before pack, so any components the applet adds during init count toward the
    // frame's preferred size.
    theApplet.init();
    theFrame.addWindowListener(this);
    theFrame.setLocation(200, 200);
    theFrame.pack();
    theFrame.setVisible(true);
    // start follows setVisible, keeping the applet order of init first and start once shown.
    theApplet.start();
  }

  public void windowOpened(WindowEvent evt) {
  }

  /**
   * Window listeners are notified before the EXIT_ON_CLOSE operation takes effect, so stop and
   * destroy run before the JVM exits.
   */
  public void windowClosing(WindowEvent evt) {
    theApplet.stop();
    theApplet.destroy();
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowDeactivated(WindowEvent evt) {
  }
}
