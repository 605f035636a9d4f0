// Stand-in for the host's API: the ordered attributes of a structure property.
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultStructureDefinition {
    private final String name;
    private final List<PropertyDescriptor> attributes = new ArrayList<>();

    public DefaultStructureDefinition(String name, ValueType type) {
        this.name = name;
    }

    public void addAttribute(PropertyDescriptor attribute) { attributes.add(attribute); }

    public String getName() { return name; }

    public List<PropertyDescriptor> getAttributes() { return Collections.unmodifiableList(attributes); }

    /** -1 when there is no such attribute. */
    public int indexOf(String attributeName) {
        for (int i = 0; i < attributes.size(); i++) {
            if (attributes.get(i).getName().equals(attributeName)) return i;
        }
        return -1;
    }
}
