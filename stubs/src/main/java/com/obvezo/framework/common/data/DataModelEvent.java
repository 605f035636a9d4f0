// Stand-in for the host's API: tells a DataModelListener which data model changed.
package com.obvezo.framework.common.data;

public class DataModelEvent {
    private final Object source;
    private final DataModel dataModel;

    public DataModelEvent(Object source, DataModel dataModel) {
        this.source = source;
        this.dataModel = dataModel;
    }

    public Object getSource() { return source; }

    public DataModel getDataModel() { return dataModel; }
}
