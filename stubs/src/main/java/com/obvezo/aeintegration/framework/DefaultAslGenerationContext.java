// Stand-in for the host's API: the generation context the host hands a node, backed by the analytic server stand-in.
package com.obvezo.aeintegration.framework;

import java.util.UUID;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.data.DataModel;

public class DefaultAslGenerationContext implements AslGenerationContext {
    private final AnalyticServer server;
    private final DataModel inputDataModel;

    public DefaultAslGenerationContext(AnalyticServer server, DataModel inputDataModel) {
        this.server = server;
        this.inputDataModel = inputDataModel;
    }

    /** "/tempRelativePath/" plus a random UUID. */
    @Override
    public ASPathRelative createTempRelativePath() {
        return new ASPathRelative("/tempRelativePath/" + UUID.randomUUID());
    }

    @Override
    public void uploadContainer(Container container, ASPathRelative path) {
        server.upload(path.asString(), container);
    }

    @Override
    public DataModel getInputDataModel() {
        return inputDataModel;
    }
}
