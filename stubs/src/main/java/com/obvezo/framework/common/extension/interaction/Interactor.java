// Stand-in for the host's API: a request/answer channel to a host engine (R, PySpark).
package com.obvezo.framework.common.extension.interaction;

import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;

import java.io.IOException;

public interface Interactor {
    void initInteractor() throws PaswException, IOException;

    void disposeInteractor() throws PaswException, IOException;

    Properties getInteractorProperties(Properties extensionProperties);

    /** Null or empty on failure; the error then arrives as an InteractorEvent. */
    byte[] request(String requestName, Properties properties, byte[] data) throws PaswException, IOException;

    String getModuleID();
}
