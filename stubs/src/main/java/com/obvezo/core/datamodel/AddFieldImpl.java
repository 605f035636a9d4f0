// Stand-in for the host's API: data model operation adding (or replacing) a field.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.data.DataModelOperation;

public class AddFieldImpl implements DataModelOperation {
    private final String fieldName;
    private final Field field;

    public AddFieldImpl(String fieldName, Field field) {
        this.fieldName = fieldName;
        this.field = field;
    }

    public String getFieldName() { return fieldName; }

    public Field getField() { return field; }

    @Override
    public String toString() { return "add " + fieldName; }
}
