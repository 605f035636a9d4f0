// Stand-in for the host's Swing API: a panel of a dialog that shows node content and hears dialog events.
package com.obvezo.framework.ui.swing.component;

import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.framework.ui.swing.SwingUIEvent;

public interface DisplayPanel extends UIElement {
    void onSwingUIEvent(SwingUIEvent event);
}
