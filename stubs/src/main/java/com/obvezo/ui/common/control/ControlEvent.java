// Stand-in for the host's Swing API: a change of one control of a dialog.
package com.obvezo.ui.common.control;

public class ControlEvent {
    private final String propertyName;

    public ControlEvent(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
