// Stand-in for the host's Swing API: context handed to a UI peer (nothing in it is used).
package com.obvezo.framework.ui.swing;

public interface ExtensionObjectSwingUIContext {
}
