// Stand-in for the host's API: properties held in an ordered map.
package com.obvezo.core.property;

import com.obvezo.framework.common.core.Properties;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DefaultProperties implements Properties {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DefaultProperties() {
    }

    /** A copy of the given properties. */
    public DefaultProperties(Properties properties) {
        setProperties(properties);
    }

    public Object getProperty(String name) { return values.get(name); }

    public boolean containsProperty(String name) { return values.containsKey(name); }

    public void setProperty(String name, Object value) { values.put(name, value); }

    public void setProperties(Properties properties) {
        if (properties == null || properties.propertyNames() == null) return;
        for (String name : properties.propertyNames()) {
            values.put(name, properties.getProperty(name));
        }
    }

    public Set<String> propertyNames() { return Collections.unmodifiableSet(values.keySet()); }

    public int size() { return values.size(); }

    @Override
    public String toString() { return values.toString(); }
}
