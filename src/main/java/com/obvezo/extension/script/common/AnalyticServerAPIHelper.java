package com.obvezo.extension.script.common;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AnalyticServer;
import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.ae.client.exception.ApiException;
import com.spss.ae.client.remote.RemoteClient;

/**
 * Runs data-model-only ASL programs on the analytic server: the host's embedded server first,
 * else a remote server named by the application properties "analytic_server.host" (default
 * localhost) and "analytic_server.port".
 */
public class AnalyticServerAPIHelper {
    private static final String PROP_HOST = "analytic_server.host";
    private static final String PROP_PORT = "analytic_server.port";

    /** The text of a one-function program that only computes the output data model of {@code script}. */
    public static String genAslString(AslFactory.ModuleType moduleType, String script) throws AslGeneratorException {
        AslProgram program = new AslProgram();
        ASPathRelative out = AslFactory.genTempRelativePath();
        ASPathRelative err = AslFactory.genTempRelativePath();
        switch (moduleType) {
            case read -> AslFactory.generateReadFunction(program, script, true, out, err);
            case process -> AslFactory.generateProcessFunction(program, null, script, true, out, err);
            case apply -> AslFactory.generateApplyModelFunction(program, null, null, null, script, true, out, err, null);
            default -> throw new AslGeneratorException("No data-model-only function for " + moduleType.getName());
        }
        return program.toString();
    }

    /** The output data model XML from the embedded server; PaswDataModelException when the host has none. */
    public static String submitExecutionOnEAS(ExtensionObject extensionObject, String asl, String inputDataModelXml) {
        AnalyticServer server = applicationSupport(extensionObject).getEmbeddedServer();
        if (server == null) {
            throw new PaswDataModelException("The host has no embedded analytic server", null);
        }
        return server.computeDataModel(asl, inputDataModelXml);
    }

    public static RemoteClient genRemoteClient(ExtensionObject extensionObject) throws ApiException {
        Properties props = applicationSupport(extensionObject).getApplicationProperties();
        Object host = props.getProperty(PROP_HOST);
        Object port = props.getProperty(PROP_PORT);
        try {
            return new RemoteClient(host == null ? "localhost" : host.toString(),
                    port == null ? AnalyticServer.DEFAULT_PORT : Integer.parseInt(port.toString().trim()));
        } catch (NumberFormatException e) {
            throw new ApiException("Bad " + PROP_PORT + ": " + port);
        }
    }

    /** The output data model XML; a closed client throws ApiException with the message of {@code cancelledMessageKey}. */
    public static String submitExecutionOnAS(RemoteClient client, ExtensionObject extensionObject, String asl,
            String inputDataModelXml, String cancelledMessageKey) throws ApiException {
        if (client.isClosed()) {
            throw new ApiException(extensionObject.getLocalizedMessage(cancelledMessageKey, new Object[0]));
        }
        return client.computeDataModel(asl, inputDataModelXml);
    }

    public static void disconnect(RemoteClient client) {
        client.close();
    }

    private static FrameworkApplicationSupportImpl applicationSupport(ExtensionObject extensionObject) {
        return (FrameworkApplicationSupportImpl) ((Feature) extensionObject).getSession().getApplication()
                .getFrameworkApplicationSupport();
    }
}
