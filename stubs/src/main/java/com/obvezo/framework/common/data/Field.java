// Stand-in for the host's API: one field of a data model.
package com.obvezo.framework.common.data;

public interface Field {
    String getFieldName();

    /** May be null (no label). */
    String getFieldLabel();

    StorageType getFieldStorage();

    MeasurementType getFieldMeasurement();

    RoleType getFieldRole();

    ValidValueDescriptor getValidValueDescriptor();
}
