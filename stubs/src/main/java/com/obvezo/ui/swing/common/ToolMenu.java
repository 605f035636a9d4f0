// Stand-in for the host's Swing API: the menu of a node's actions in its dialog.
package com.obvezo.ui.swing.common;

import javax.swing.JMenu;

public class ToolMenu extends JMenu {
    public ToolMenu(String text) {
        super(text);
    }
}
