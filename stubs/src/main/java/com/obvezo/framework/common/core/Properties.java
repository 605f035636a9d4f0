// Stand-in for the host's API: named property values.
package com.obvezo.framework.common.core;

import java.util.Set;

public interface Properties {
    Object getProperty(String name);

    boolean containsProperty(String name);

    void setProperty(String name, Object value);

    void setProperties(Properties properties);

    Set<String> propertyNames();

    int size();
}
