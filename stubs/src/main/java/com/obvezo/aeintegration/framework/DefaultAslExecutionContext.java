// Stand-in for the host's API: the execution context the host hands a node after a run, backed by the analytic server stand-in.
package com.obvezo.aeintegration.framework;

import java.util.List;

import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.extension.Feature;

public class DefaultAslExecutionContext implements AslExecutionContext {
    private final AnalyticServer server;
    private final List<Feature> generatedFeatures;

    public DefaultAslExecutionContext(AnalyticServer server, List<Feature> generatedFeatures) {
        this.server = server;
        this.generatedFeatures = generatedFeatures;
    }

    /** Downloads at once whatever {@code waitForDownload} says; null when the path holds nothing. */
    @Override
    public ContainerDownload downloadContainer(ASPathRelative path, boolean waitForDownload) {
        Container container = server.download(path.asString());
        return container == null ? null : () -> container;
    }

    @Override
    public List<Feature> getGeneratedFeatures() {
        return generatedFeatures;
    }
}
