// Stand-in for the analytic server's client library: a client of the in-process analytic server stand-in.
package com.spss.ae.client.remote;

import com.obvezo.aeintegration.framework.AnalyticServer;
import com.spss.ae.client.exception.ApiException;

/** Connects to the {@link AnalyticServer} registered at host:port. */
public class RemoteClient {
    private final AnalyticServer server;
    private boolean closed;

    public RemoteClient(String host, int port) throws ApiException {
        server = AnalyticServer.find(host, port);
        if (server == null) {
            throw new ApiException("No analytic server at " + host + ":" + port);
        }
    }

    /** The output data model XML of a data-model-only run of {@code asl}. */
    public String computeDataModel(String asl, String inputDataModelXml) throws ApiException {
        if (closed) {
            throw new ApiException("The client is closed");
        }
        return server.computeDataModel(asl, inputDataModelXml);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
