// Stand-in for the host's API: a field's valid values.
package com.obvezo.framework.common.data;

public interface ValidValueDescriptor {
    /** Null when not set. */
    Object getValidValue(ValidValueType type);
}
