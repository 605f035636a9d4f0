// Stand-in for the host's API: gives a node its input data model.
package com.obvezo.framework.common.data;

public interface InputDataModelProvider {
    DataModel getDataModel();
}
