// Stand-in for the host's Swing API: resource provider over an extension's resource bundle.
package com.obvezo.ui.swing.common;

import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.event.KeyEvent;
import java.net.URL;

public class BundleSwingResourceProvider implements SwingResourceProvider {
    private final ResourceProvider strings;
    private final UISession session;

    public BundleSwingResourceProvider(ResourceProvider strings, UISession session) {
        this.strings = strings;
        this.session = session;
    }

    @Override
    public String getString(String key) {
        return strings.getString(key);
    }

    @Override
    public String getLabel(String key) {
        String s = getString(key);
        return s != null ? s : getString(key + ".LABEL");
    }

    /** The key code of key + ".MNEMONIC" (a letter or a number), or null. */
    @Override
    public Integer getAccessKey(String key) {
        String s = getString(key + ".MNEMONIC");
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        if (s.length() == 1) {
            return KeyEvent.getExtendedKeyCodeForChar(s.charAt(0));
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getTooltip(String key) {
        return getString(key + ".TOOLTIP");
    }

    @Override
    public String getDescription(String key) {
        return getString(key + ".DESCRIPTION");
    }

    /** Classpath resource extensions/images/key.png, or null. */
    @Override
    public URL getImageURL(String path) {
        return BundleSwingResourceProvider.class.getClassLoader().getResource("extensions/images/" + path + ".png");
    }

    @Override
    public UISession getUISession() {
        return session;
    }
}
