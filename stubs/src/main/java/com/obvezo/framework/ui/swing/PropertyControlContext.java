// Stand-in for the host's Swing API: what a property control gets from its dialog.
package com.obvezo.framework.ui.swing;

public interface PropertyControlContext {
    ExtensionObjectSwingUI getExtensionObjectUI();

    void notifyControlValueChanged(String propertyName);
}
