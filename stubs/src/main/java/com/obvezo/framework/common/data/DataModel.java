// Stand-in for the host's API: the fields flowing into or out of a node.
package com.obvezo.framework.common.data;

import java.util.Iterator;

public interface DataModel {
    Iterator<Field> fieldIterator(FieldSortMode mode, FieldSortDirection direction, boolean flag);

    int getFieldCount();

    String getFieldName(int index);

    /** Null when there is no such field. */
    Field getField(String name);

    boolean containsField(String name);
}
