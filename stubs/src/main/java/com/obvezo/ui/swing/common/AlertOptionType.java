// Stand-in for the host's Swing API: button sets of a sub-dialog.
package com.obvezo.ui.swing.common;

public enum AlertOptionType {
    OK_CANCEL_OPTION
}
