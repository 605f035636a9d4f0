// Stand-in for the host's API: application-level services (extensions, settings, embedded server).
package com.obvezo.core;

import com.obvezo.aeintegration.framework.AnalyticServer;
import com.obvezo.core.extension.manager.ExtensionManager;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.application.FrameworkApplicationSupport;
import com.obvezo.framework.common.core.Properties;

public class FrameworkApplicationSupportImpl implements FrameworkApplicationSupport {
    private final SessionImpl session;
    private final ExtensionManager extensionManager = new ExtensionManager();
    private final DefaultProperties applicationProperties = new DefaultProperties();

    public FrameworkApplicationSupportImpl(SessionImpl session) {
        this.session = session;
        applicationProperties.setProperty("useApplicationFileSystemChoosers", Boolean.TRUE);
    }

    public ExtensionManager getExtensionManager() { return extensionManager; }

    public Properties getApplicationProperties() { return applicationProperties; }

    /** Null when the host has no embedded server. */
    public AnalyticServer getEmbeddedServer() {
        return session.isEmbeddedServer() ? session.getAnalyticServer() : null;
    }
}
