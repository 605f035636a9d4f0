// Stand-in for the host's API: input data models of a node with several inputs.
package com.obvezo.framework.common.data;

import java.util.List;

public interface MultiInputsDataModelProvider extends InputDataModelProvider {
    List<String> getSourceLabels();

    List<String> getLabels();

    List<Integer> getTags();

    List<DataModel> getDataModels();
}
