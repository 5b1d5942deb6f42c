/*
 * Builds Swing menu bars from a tree of plain descriptions. makeMenu turns each MenuModel into a
 * top-level menu and hands every child to makeChild. makeChild recurses into nested MenuModels and
 * turns strings, ready-made items, radio and check descriptions into menu items wired to one
 * shared ActionListener. A null child becomes a separator. Radio models named by a group string
 * share a ButtonGroup through a static table, so such groups carry across menus and across calls.
 */
package rich.util;

import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class MenuFactory {

  public static final KeyStroke KEYSTROKE_CONTROL_O =
    KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK);

  /**
   * A menu label plus its children; makeChild accepts a String, JMenuItem, MenuModel, RadioModel
   * or CheckModel as a child, and null as a separator.
   */
  public static class MenuModel {
    public String name;
    public Object[] children;

    public MenuModel(String name, Object[] children) {
      this.name = name;
      this.children = children;
    }

    public MenuModel(String name, Object child) {
      this.name = name;
      children = new Object[1];
      children[0] = child;
    }
  }

  public static class RadioModel {
    /**
     * Created lazily and shared by every RadioModel built from a group name. The same name yields
     * the same ButtonGroup, so two models with group "size" become mutually exclusive.
     */
    private static Hashtable radioHash;

    public String name;
    public ButtonGroup group;
    public boolean selected = false;
    /**
     * When false, the built radio item gets no action listener.
     */
    public boolean listen = true;

    public RadioModel(String name, String groupSt) {
      this.name = name;

      if (radioHash == null)
        radioHash = new Hashtable();

      ButtonGroup bg = (ButtonGroup) radioHash.get(groupSt);
      if (bg == null) {
        radioHash.put(groupSt, bg = new ButtonGroup());
      }

      group = bg;
    }

    public RadioModel(String name, String group, boolean selected) {
      this(name, group);
      this.selected = selected;
    }

    /**
     * Models given a ButtonGroup directly default to not listening, unlike those keyed by a group
     * name.
     */
    public RadioModel(String name, ButtonGroup bg) {
      this.name = name;
      this.group = bg;
      listen = false;
    }

    public RadioModel(String name, ButtonGroup bg, boolean selected) {
      this(name, bg);
      this.selected = selected;
      listen = false;
    }

    /**
     * Among the constructors that take a ButtonGroup, only this one can leave listening on.
     */
    public RadioModel(String name, ButtonGroup bg, boolean selected, boolean listen) {
      this(name, bg, selected);
      this.listen = listen;
    }
  }

  public static class CheckModel {
    public String name;
    public boolean checked;

    public CheckModel(String name, boolean checked) {
      this.name = name;
      this.checked = checked;
    }
  }

  public MenuFactory() {
  }

  public static JMenuBar makeMenu(MenuModel[] input, ActionListener aL) {
    JMenuBar bar = new JMenuBar();

    for (int i=0; i<input.length; i++) {
      JMenu jM = new JMenu(input[i].name);
      bar.add(jM);

      for (int j=0; j<input[i].children.length; j++) {
        if (input[i].children[j] == null)
          jM.addSeparator();
        else
          jM.add(makeChild(input[i].children[j], aL));
      }
    }

    return bar;
  }

  public static JMenuItem makeMenuItem(String label, KeyStroke shortcut) {
    JMenuItem ret = new JMenuItem(label);
    ret.setAccelerator(shortcut);

    return ret;
  }

  /**
   * The key code has no modifiers, so KeyEvent.VK_F1 gives a bare F1 accelerator.
   */
  public static JMenuItem makeMenuItem(String label, int keyCode) {
    return makeMenuItem(label, KeyStroke.getKeyStroke(keyCode, 0));
  }

  private static JMenuItem makeChild(Object o, ActionListener aL) {
    // A ready-made item is used as is, with the listener added; a JMenu also lands here, since it
    // extends JMenuItem.
    if (o instanceof JMenuItem) {
      JMenuItem jmi = (JMenuItem) o;
      jmi.addActionListener(aL);
      return jmi;
    }

    if (o instanceof String) {
      JMenuItem jmi = new JMenuItem((String)o);
      jmi.addActionListener(aL);
      return jmi;
    }

    if (o instanceof MenuModel) {
      MenuModel mm = (MenuModel) o;
      JMenu jM = new JMenu(mm.name);

      for (int i=0; i<mm.children.length; i++) {
        if (mm.children[i] == null)
          jM.addSeparator();
        else
          jM.add(makeChild(mm.children[i], aL));
      }

      return jM;
    }

    if (o instanceof RadioModel) {
      RadioModel rm = (RadioModel) o;
      JRadioButtonMenuItem jrbmi = new JRadioButtonMenuItem(rm.name, rm.selected);
      rm.group.add(jrbmi);
      // Set on the ButtonModel itself so that group.getSelection().getActionCommand() yields the
      // label, because a model's own action command is otherwise unset.
      jrbmi.getModel().setActionCommand(rm.name);

      if (rm.listen)
        jrbmi.addActionListener(aL);

      return jrbmi;
    }

    if (o instanceof CheckModel) {
      CheckModel cm = (CheckModel) o;
      JCheckBoxMenuItem jmi = new JCheckBoxMenuItem(cm.name, cm.checked);
      jmi.addActionListener(aL);

      return jmi;
    }

    // Any other child type, such as an Integer, is rejected here rather than skipped.
    throw new IllegalArgumentException("Unrecognised item - " + o);
  }
}
