// Stand-in for the host's API: what a node may use while it generates its ASL.
package com.obvezo.aeintegration.framework;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.data.DataModel;

public interface AslGenerationContext {
    /** A new, distinct path on every call. */
    ASPathRelative createTempRelativePath();

    void uploadContainer(Container container, ASPathRelative path) throws AslGeneratorException;

    DataModel getInputDataModel();
}
