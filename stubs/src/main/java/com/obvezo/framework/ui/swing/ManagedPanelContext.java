// Stand-in for the host's Swing API: what a managed panel gets from its dialog.
package com.obvezo.framework.ui.swing;

public interface ManagedPanelContext {
    ExtensionObjectSwingUI getExtensionObjectUI();
}
