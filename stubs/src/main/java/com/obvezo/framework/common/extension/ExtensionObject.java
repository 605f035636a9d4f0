// Stand-in for the host's API: a node instance as seen by its peers.
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;

public interface ExtensionObject {
    /** Null for unset properties. */
    Object getProperty(String name);

    void setProperty(String name, Object value);

    Properties getProperties();

    /** Null when absent. */
    Container getContainer(String name);

    void setContainer(String name, Container container);

    String getLocalizedMessage(String key);

    String getLocalizedMessage(String key, Object[] args);

    String getExtensionID();

    String getDisplayLabel();

    String getExtensionObjectID();
}
