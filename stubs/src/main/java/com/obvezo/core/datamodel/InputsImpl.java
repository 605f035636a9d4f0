// Stand-in for the host's API: the input data models connected to a node.
package com.obvezo.core.datamodel;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MultiInputsDataModelProvider;

import java.util.ArrayList;
import java.util.List;

public class InputsImpl implements MultiInputsDataModelProvider {
    private final List<DataModel> dataModels = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();
    private final List<String> sourceLabels = new ArrayList<>();
    private final List<Integer> tags = new ArrayList<>();

    public InputsImpl() {
    }

    public void add(DataModel dataModel, String label, String sourceLabel, Integer tag) {
        dataModels.add(dataModel);
        labels.add(label);
        sourceLabels.add(sourceLabel);
        tags.add(tag);
    }

    /** The first input, or an empty model when there is none. */
    public DataModel getDataModel() { return dataModels.isEmpty() ? new DataModelImpl() : dataModels.get(0); }

    public List<String> getSourceLabels() { return new ArrayList<>(sourceLabels); }

    public List<String> getLabels() { return new ArrayList<>(labels); }

    public List<Integer> getTags() { return new ArrayList<>(tags); }

    public List<DataModel> getDataModels() { return new ArrayList<>(dataModels); }
}
