// Stand-in for the host's API: tells listeners which properties were set.
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;

public class PropertySetEvent {
    private final ExtensionObject source;
    private final Properties properties;

    public PropertySetEvent(ExtensionObject source, Properties properties) {
        this.source = source;
        this.properties = properties;
    }

    public ExtensionObject getSource() { return source; }

    /** Only the properties that were set. */
    public Properties getProperties() { return properties; }
}
