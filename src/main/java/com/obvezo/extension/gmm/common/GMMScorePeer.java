/*
 * Adds a cluster-label field and a probability field to the output data model, and builds the
 * Python script that scores records with the trained Gaussian mixture model.
 * getDataModelOperations picks the two field names, adding a numeric suffix when a name is already
 * used by an input field, and stores them in instance fields. Later, a serverPreExecution event
 * naming this peer runs generatePythonScript, which puts those names and the localized messages
 * into a predict_gmm call and stores it in "pythonapply.score_syntax". The names are taken from
 * the fields as they stand at that moment, so getDataModelOperations must run first; otherwise
 * both names are empty strings.
 */
package com.obvezo.extension.gmm.common;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.extension.gmm.util.Copyright;
import com.obvezo.extension.gmm.util.GMMUtils;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.DataModelSupport;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 *
 * Extension peer class for a GMM Feature
 *  
 */
public class GMMScorePeer implements ExtensionObjectPeer, OutputDataModelProvider {
	/**
	 * Keys whose localized texts are passed to predict_gmm as its messages dictionary.
	 */
	private static String[] LOCAL_MESSAGES_KEYS = new String[] { 
		"err_referUndefined.MESSAGE",
		"err_referUndefined_part_shown.MESSAGE",
		"cancel_currentOperation.MESSAGE",
		"err_invalidInputData.MESSAGE",
		"err_GMM_modeling.MESSAGE"
	};
	
	/**
	 * Base names for the two output fields; geneScoreFieldName appends _1, _2 and so on when a
	 * name is taken.
	 */
	private static String FIELD_GMM_PREDICTOR = "$GMM-Cluster"; 
	private static String FIELD_GMM_PROBA = "$GMM-Proba";
	
	/**
	 * Set by getDataModelOperations and empty until then.
	 */
	private String fieldNamePredictor = "";
	private String fieldNameProba = "";

	private ExtensionObject extensionObject;

	private Properties properties;

	private ExtensionObjectContext context;

	public void initExtensionObject(ExtensionObject extensionObject, Properties properties, ExtensionObjectContext context) {
		this.extensionObject = extensionObject;
		this.properties = properties;
		this.context = context;
	}

	public void disposeExtensionObject() {
		this.extensionObject = null;
	}

	public void onExtensionObjectEvent(ExtensionObjectEvent event) {
		switch (event.getEventType()) {
		case serverPreExecution:
			ExtensionObjectPeer peer = (ExtensionObjectPeer) event.getEventData();
			// The event data identifies the target peer, so events for other peers do nothing
			// here.
			if (peer != null && peer == this) {
				generatePythonScript();
			}
			break;
		default:
			break;
		}
	}
	
	private static String PYTEMPLATE =  "import modeler_gmm\r\n" + 
		"modeler_gmm.predict_gmm(field_name_predictor=\"<fieldNamePredictor>\", field_name_proba=\"<fieldNameProba>\", messages={<messages>})\r\n";

	private void generatePythonScript() {
		String pyTempGenerated = PYTEMPLATE;
		// The names are inserted as they are, between the double quotes of the template.
		pyTempGenerated = pyTempGenerated.replace("<fieldNamePredictor>", fieldNamePredictor);
		pyTempGenerated = pyTempGenerated.replace("<fieldNameProba>", fieldNameProba);
		pyTempGenerated = pyTempGenerated.replace("<messages>", getAllLocalMessage());
		
		extensionObject.setProperty("pythonapply.score_syntax", pyTempGenerated);
		// The boolean false is stored next to the script under the score_one_by_one key.
		extensionObject.setProperty("pythonapply.score_one_by_one", false);
	}

	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) {
		List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		// If any step throws, the exception is dropped and the list holds only the operations
		// added before it, so the model may gain zero, one or both fields.
		try {
			DataModelSupport dataModelSupport = ((Feature)extensionObject).getSession().getFrameworkSessionSupport().getDataModelSupport();
			// The names are recomputed on every call, so they follow the current input fields.
			fieldNamePredictor = geneScoreFieldName(FIELD_GMM_PREDICTOR, 0);
			fieldNameProba = geneScoreFieldName(FIELD_GMM_PROBA, 0);
			
			FieldBase  predictorField = new FieldBase();
			predictorField.setFieldName(fieldNamePredictor);
			// The cluster label is a nominal string, and the probability is a continuous real
			// value.
			predictorField.setStorageType(StorageType.string);
			predictorField.setMeasurementType(MeasurementType.nominal);
			operations.add(dataModelSupport.newAddField(predictorField.getFieldName(), predictorField));
			
			FieldBase  probaField = new FieldBase();
			probaField.setFieldName(fieldNameProba);
			probaField.setStorageType(StorageType.real);
			probaField.setMeasurementType(MeasurementType.continuous);
			operations.add(dataModelSupport.newAddField(probaField.getFieldName(), probaField));
		} catch (Exception e) {
		}
		return operations;
	}
	
	// appends a numeric suffix until the name no longer clashes with an input field
	private String geneScoreFieldName(String fieldNamePrefix, int idx) { 
		// Example: if the input has $GMM-Cluster and $gmm-cluster_1, the calls try index 0, then
		// 1, then 2, and return $GMM-Cluster_2, with one recursion level per clash.
		String fieldName = fieldNamePrefix;
		if (idx > 0) {
			fieldName += ("_" + idx);
		}
		if (findScoreFieldName(fieldName)) {
			return geneScoreFieldName(fieldNamePrefix, idx + 1);
		}
		return fieldName;
	}
	
	/**
	 * Reads the current input model on each call and compares names ignoring case, so a name
	 * differing only in letter case counts as a clash.
	 */
	private boolean findScoreFieldName(String fieldName) {
		DataModel dataModel = ((FeatureImpl) extensionObject).getInputDataModelProvider().getDataModel();
		int idx = 0;
		int count = dataModel.getFieldCount();
		Field field = null;
		for (idx=0; idx<count; idx++) {
			field = dataModel.getField(dataModel.getFieldName(idx));
			if (field.getFieldName().equalsIgnoreCase(fieldName)) {
				return true;
			}
		}
		return false;
	}

	private String getAllLocalMessage() {
		StringBuffer msgs = new StringBuffer();
		for (String key : LOCAL_MESSAGES_KEYS) {
			GMMUtils.addPara(msgs,
					GMMUtils.getDefinition(key,
						GMMUtils.escapePython(extensionObject.getLocalizedMessage(key, new Object[]{}))));
		}
		return msgs.toString();
	}
}
