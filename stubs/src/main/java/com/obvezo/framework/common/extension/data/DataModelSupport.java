// Stand-in for the host's API: factory of data model operations.
package com.obvezo.framework.common.extension.data;

public interface DataModelSupport {
    DataModelOperation newAddField(String fieldName, FieldBase field);
}
