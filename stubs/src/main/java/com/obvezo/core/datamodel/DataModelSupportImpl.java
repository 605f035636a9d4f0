// Stand-in for the host's API: makes data model operations.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.DataModelSupport;
import com.obvezo.framework.common.extension.data.FieldBase;

public class DataModelSupportImpl implements DataModelSupport {
    public DataModelOperation newAddField(String fieldName, FieldBase field) {
        return new AddFieldImpl(fieldName, field);
    }
}
