// Stand-in for the host's API: data model operation removing a field.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.extension.data.DataModelOperation;

public class RemoveFieldImpl implements DataModelOperation {
    private final String fieldName;

    public RemoveFieldImpl(String fieldName) { this.fieldName = fieldName; }

    public String getFieldName() { return fieldName; }

    @Override
    public String toString() { return "remove " + fieldName; }
}
