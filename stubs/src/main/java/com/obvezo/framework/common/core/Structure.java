// Stand-in for the host's API: one row of a structured (table) property.
package com.obvezo.framework.common.core;

public interface Structure {
    Object getAttributeValue(String attributeName);

    Object getAttributeValue(int index);

    /** Returns a structure holding the new value; the receiver is left unchanged. */
    Structure changeAttributeValue(int index, Object value);
}
