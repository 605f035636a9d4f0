// Stand-in for the host's Swing API: the dialog of a node (feature) with its control manager.
package com.obvezo.ui.swing.common;

import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.ui.common.control.ControlManager;

public interface SwingFeatureUI extends ExtensionObjectSwingUI {
    ControlManager getControlManager();
}
