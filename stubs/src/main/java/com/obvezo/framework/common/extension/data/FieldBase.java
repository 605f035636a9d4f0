// Stand-in for the host's API: a settable field description.
package com.obvezo.framework.common.extension.data;

import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueDescriptor;
import com.obvezo.framework.common.data.ValidValueType;

import java.util.EnumMap;
import java.util.Map;

public class FieldBase implements Field {
    private String fieldName;
    private String fieldLabel;
    private StorageType storage = StorageType.unknown;
    private MeasurementType measure;
    private RoleType role = RoleType.input;
    private final Map<ValidValueType, Object> validValues = new EnumMap<>(ValidValueType.class);

    public FieldBase() {
    }

    public String getFieldName() { return fieldName; }

    public void setFieldName(String fieldName) { this.fieldName = fieldName; }

    public String getFieldLabel() { return fieldLabel; }

    public void setFieldLabel(String fieldLabel) { this.fieldLabel = fieldLabel; }

    public StorageType getFieldStorage() { return storage; }

    public void setStorageType(StorageType storage) { this.storage = storage; }

    /** When no measure was set: typeless for unknown storage, discrete for string, else continuous. */
    public MeasurementType getFieldMeasurement() {
        if (measure != null) return measure;
        if (storage == StorageType.unknown || storage == null) return MeasurementType.typeless;
        return storage == StorageType.string ? MeasurementType.discrete : MeasurementType.continuous;
    }

    public void setMeasurementType(MeasurementType measure) { this.measure = measure; }

    public RoleType getFieldRole() { return role; }

    public void setRoleType(RoleType role) { this.role = role; }

    public void setValidValue(ValidValueType type, Object value) { validValues.put(type, value); }

    public ValidValueDescriptor getValidValueDescriptor() { return validValues::get; }
}
