// Stand-in for the host's API: one row of a structure property, values in attribute order.
package com.obvezo.core.property.descriptor;

import com.obvezo.framework.common.core.Structure;

import java.util.Arrays;

public class DefaultStructure implements Structure {
    private final DefaultStructureDefinition definition;
    private final Object[] values;

    public DefaultStructure(DefaultStructureDefinition definition, Object[] values) {
        this.definition = definition;
        this.values = Arrays.copyOf(values, Math.max(values.length, definition.getAttributes().size()));
    }

    public DefaultStructureDefinition getDefinition() { return definition; }

    public Object getAttributeValue(String attributeName) {
        int index = definition.indexOf(attributeName);
        return index < 0 ? null : values[index];
    }

    public Object getAttributeValue(int index) { return values[index]; }

    public Structure changeAttributeValue(int index, Object value) {
        Object[] changed = values.clone();
        changed[index] = value;
        return new DefaultStructure(definition, changed);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultStructure && Arrays.equals(((DefaultStructure) o).values, values);
    }

    @Override
    public int hashCode() { return Arrays.hashCode(values); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < values.length; i++) {
            String name = i < definition.getAttributes().size() ? definition.getAttributes().get(i).getName() : "#" + i;
            sb.append(i == 0 ? "" : ", ").append(name).append('=').append(values[i]);
        }
        return sb.append('}').toString();
    }
}
