// Stand-in for the host's API: a node (feature) of a stream.
package com.obvezo.framework.common.extension;

import com.obvezo.framework.common.data.InputDataModelProvider;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.session.Session;

public interface Feature extends ExtensionObject {
    Session getSession();

    /** Null for an unknown interactor id. */
    Interactor newInteractor(String interactorId, InteractorListener listener);

    InputDataModelProvider getInputDataModelProvider();
}
