// Stand-in for the host's API: what a node may use after its ASL has run.
package com.obvezo.aeintegration.framework;

import java.util.List;

import com.obvezo.framework.common.extension.Feature;

public interface AslExecutionContext {
    /**
     * The container at {@code path}, or null when there is none; a container that cannot be read
     * throws an AFException caused by a ContainerException.
     */
    ContainerDownload downloadContainer(ASPathRelative path, boolean waitForDownload);

    /** The features (e.g. model nodes) the run generated. */
    List<Feature> getGeneratedFeatures();
}
