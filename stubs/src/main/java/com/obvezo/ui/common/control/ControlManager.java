// Stand-in for the host's Swing API: the controls and elements of a dialog.
package com.obvezo.ui.common.control;

import com.obvezo.framework.ui.common.UIElement;

import java.util.Iterator;

public interface ControlManager {
    Iterator<String> getUIElementIDs();

    UIElement getUIElement(String id);

    Control getControl(String propertyName);

    void addAllControlListener(ControlListener listener);
}
