// Stand-in for the host's Swing API: a button group of a dialog (focus goes to its selected button).
package com.obvezo.ui.swing.common;

import javax.swing.ButtonGroup;

public class DialogButtonGroup extends ButtonGroup {
}
