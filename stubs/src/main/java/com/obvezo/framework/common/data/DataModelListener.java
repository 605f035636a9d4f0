// Stand-in for the host's API: told when a node's input data model changes.
package com.obvezo.framework.common.data;

public interface DataModelListener {
    void dataModelChanged(DataModelEvent event);

    default void onInputDataModelChanged(DataModel inputDataModel) {
    }
}
