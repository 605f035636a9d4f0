// Stand-in for the host's API: a data model as an ordered list of fields.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;
import com.obvezo.framework.common.data.ValidValueType;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class DataModelImpl implements DataModel {
    private final List<Field> fields = new ArrayList<>();

    public DataModelImpl() {
    }

    /** A copy of the given model's fields. */
    public DataModelImpl(DataModel model) {
        if (model == null) return;
        for (int i = 0; i < model.getFieldCount(); i++) {
            addField(model.getField(model.getFieldName(i)));
        }
    }

    /** Adds the field, replacing a field of the same name in place. */
    public void addField(Field field) {
        int index = indexOf(field.getFieldName());
        if (index < 0) fields.add(field); else fields.set(index, field);
    }

    /** A new model: this one with the operations applied in order (add or replace, remove). */
    public DataModelImpl apply(List<DataModelOperation> operations) {
        DataModelImpl result = new DataModelImpl(this);
        if (operations == null) return result;
        for (DataModelOperation operation : operations) {
            if (operation instanceof AddFieldImpl) {
                AddFieldImpl add = (AddFieldImpl) operation;
                result.addField(copy(add.getFieldName(), add.getField()));
            } else if (operation instanceof RemoveFieldImpl) {
                int index = result.indexOf(((RemoveFieldImpl) operation).getFieldName());
                if (index >= 0) result.fields.remove(index);
            }
        }
        return result;
    }

    private static FieldBase copy(String name, Field source) {
        FieldBase field = new FieldBase();
        field.setFieldName(name);
        if (source == null) return field;
        field.setFieldLabel(source.getFieldLabel());
        field.setStorageType(source.getFieldStorage());
        field.setMeasurementType(source.getFieldMeasurement());
        field.setRoleType(source.getFieldRole());
        if (source.getValidValueDescriptor() != null) {
            for (ValidValueType type : ValidValueType.values()) {
                Object value = source.getValidValueDescriptor().getValidValue(type);
                if (value != null) field.setValidValue(type, value);
            }
        }
        return field;
    }

    private int indexOf(String name) {
        for (int i = 0; i < fields.size(); i++) {
            if (Objects.equals(fields.get(i).getFieldName(), name)) return i;
        }
        return -1;
    }

    public Iterator<Field> fieldIterator(FieldSortMode mode, FieldSortDirection direction, boolean flag) {
        return new ArrayList<>(fields).iterator();
    }

    public int getFieldCount() { return fields.size(); }

    public String getFieldName(int index) { return fields.get(index).getFieldName(); }

    public Field getField(String name) {
        int index = indexOf(name);
        return index < 0 ? null : fields.get(index);
    }

    public boolean containsField(String name) { return indexOf(name) >= 0; }
}
