/*
 * Computes the output data model of a script step. It serialises the input data model to XML,
 * wraps the script in an ASL string for the given module type, submits both to Analytic Server and
 * returns the resulting data-model string.
 */
package com.obvezo.extension.script.common;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.utilities.CFDataModelProvider;
import com.spss.ae.client.remote.RemoteClient;

public class DatamodelFactory {
	private final static String DATAMODEL_OPERATION_CANCELLED = "BuildDatamodelCancelled";

	public static String getOutputDataModel(ExtensionObject extensionObject, AslFactory.ModuleType moduleType, DataModel inputDataModel, Properties properties, String script) throws AslGeneratorException, Exception{
		RemoteClient remoteClient = null;
		String inputDataModelXML = CFDataModelProvider.getDataModelXML(inputDataModel);
		String aslString = AnalyticServerAPIHelper.genAslString(moduleType, script);
		String dataModelString="";
		try{
    		// The embedded submission runs first, and only a PaswDataModelException triggers the
    		// fallback; other exceptions propagate. The remote client exists only on the fallback
    		// path, and the finally block disconnects it whether or not the remote submission
    		// succeeds.
    		dataModelString = AnalyticServerAPIHelper.submitExecutionOnEAS(extensionObject, aslString, inputDataModelXML);
    	}
    	catch(PaswDataModelException ex ){
    		//fall back to submitting through a remote Analytic Server client
    		remoteClient = AnalyticServerAPIHelper.genRemoteClient(extensionObject);
    		dataModelString = AnalyticServerAPIHelper.submitExecutionOnAS(remoteClient, extensionObject, aslString, inputDataModelXML, DATAMODEL_OPERATION_CANCELLED);
    	}
    	finally{
	    	if(remoteClient != null)
	    		AnalyticServerAPIHelper.disconnect(remoteClient);
    	}
		return dataModelString;
	}
}
