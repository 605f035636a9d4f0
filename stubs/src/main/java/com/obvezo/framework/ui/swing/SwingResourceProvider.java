// Stand-in for the host's Swing API: localized texts, access keys and images of an extension.
package com.obvezo.framework.ui.swing;

import com.obvezo.framework.ui.common.UISession;

import java.net.URL;

public interface SwingResourceProvider {
    /** The text of the key, or null. */
    String getString(String key);

    /** The text of the key, else of key + ".LABEL", else null. */
    String getLabel(String key);

    /** Key code from key + ".MNEMONIC", or null. */
    Integer getAccessKey(String key);

    /** Text of key + ".TOOLTIP", or null. */
    String getTooltip(String key);

    /** Text of key + ".DESCRIPTION", or null. */
    String getDescription(String key);

    URL getImageURL(String path);

    UISession getUISession();
}
