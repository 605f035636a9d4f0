// Stand-in for the host's Swing API: services the host's Swing layer offers to extensions.
package com.obvezo.framework.ui.swing;

public interface FrameworkSwingSupport {
    void helpRequested(ExtensionObjectSwingUI ui);
}
