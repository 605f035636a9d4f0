// Stand-in for the host's Swing API: hears the changes of all controls of a dialog.
package com.obvezo.ui.common.control;

public interface ControlListener {
    void controlValueChanged(ControlEvent event);

    void controlSelectionChanged(ControlEvent event);
}
