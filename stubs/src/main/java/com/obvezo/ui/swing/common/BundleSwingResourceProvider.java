// Stand-in for the host's Swing API: resource provider over an extension's resource bundle.
package com.obvezo.ui.swing.common;

import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

public class BundleSwingResourceProvider implements SwingResourceProvider {
    private final ResourceBundle bundle;
    private final UISession session;

    public BundleSwingResourceProvider(ResourceBundle bundle, UISession session) {
        this.bundle = bundle;
        this.session = session;
    }

    @Override
    public String getString(String key) {
        return key != null && bundle != null && bundle.containsKey(key) ? bundle.getString(key) : null;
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

    /** Classpath resource extensions/images/key.png, else the path as a classpath resource or file, else null. */
    @Override
    public URL getImageURL(String path) {
        ClassLoader loader = BundleSwingResourceProvider.class.getClassLoader();
        URL url = loader.getResource("extensions/images/" + path + ".png");
        if (url == null) {
            url = loader.getResource(path);
        }
        if (url == null && new File(path).isFile()) {
            try {
                url = new File(path).toURI().toURL();
            } catch (MalformedURLException e) {
                url = null;
            }
        }
        return url;
    }

    @Override
    public UISession getUISession() {
        return session;
    }
}
