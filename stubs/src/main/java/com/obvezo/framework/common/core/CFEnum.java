// Stand-in for the host's API: enumerated property value (value + label).
package com.obvezo.framework.common.core;

import java.util.Objects;

public class CFEnum {
    private final int value;
    private final String label;

    public CFEnum(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getValue() { return value; }

    public String getLabel() { return label; }

    @Override
    public String toString() { return label; }

    @Override
    public boolean equals(Object o) {
        return o instanceof CFEnum && ((CFEnum) o).value == value && Objects.equals(((CFEnum) o).label, label);
    }

    @Override
    public int hashCode() { return 31 * value + Objects.hashCode(label); }
}
