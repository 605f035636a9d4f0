/*
 * Builds the Python script that trains a Gaussian mixture model and stores it on the extension
 * object for the build step. When a serverPreExecution event names this peer, generatePythonScript
 * fills each angle-bracket placeholder in PYTEMPLATE: input field names, optional partition field
 * and its values, model parameters read from the object's properties, cluster-label settings and
 * localized messages. The result goes into the "pythonbuild.build_syntax" property.
 * initExtensionObject must run before that event, because script generation reads the stored
 * extensionObject. getDataModelOperations returns an empty list, so this peer adds no output
 * fields.
 */
package com.obvezo.extension.gmm.common;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.extension.gmm.util.Copyright;
import com.obvezo.extension.gmm.util.GMMUtils;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
/**
 *
 * Extension peer class for a GMM Feature
 *  
 */
public class GMMPeer implements ExtensionObjectPeer, OutputDataModelProvider {
	/**
	 * Keys whose localized texts are handed to the Python call as its messages dictionary, in this
	 * order, by getAllLocalMessage.
	 */
	private static String[] LOCAL_MESSAGES_KEYS = new String[] { 
		"GMMModel.LABEL", "partitionInfo.LABEL",
		"partitionField.LABEL", "partitionValue.LABEL",
		"partitionedDataSize.LABEL", "trainingData.LABEL", "total.LABEL",
		"cluster.LABEL", "oneHotEncoding.LABEL", "inputFields.LABEL",
		"modelParameters.LABEL", "noModel.LABEL",
		"err_GMM_modeling.MESSAGE",
		"err_referUndefined.MESSAGE",
		"err_referUndefined_part_shown.MESSAGE",
		"err_blankDataset.MESSAGE",
		"err_noModelGenerated.MESSAGE",
		"err_invalidInputData.MESSAGE"
	};
	
	/**
	 * Partition values of these storage types are written unquoted by wrapPartitionValues, and
	 * values of any other storage type are escaped and single-quoted.
	 */
	private static StorageType[] NUMERIC_TYPES = new StorageType[] {
		StorageType.date, StorageType.time, StorageType.timestamp, StorageType.integer, StorageType.real
	};

	private ExtensionObject extensionObject;

	private Properties properties;

	private ExtensionObjectContext context;

	/**
	 * Stores the object that later script generation reads and writes, so this has to be called
	 * before any pre-execution event.
	 */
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
			// The event data identifies the peer the event is for, so only an event aimed at this
			// instance builds the script.
			if (peer != null && peer == this) {
				generatePythonScript();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * String.replace swaps every occurrence of each placeholder, so each placeholder is filled
	 * exactly once, wherever it appears.
	 */
	private static String PYTEMPLATE =  "import modeler_gmm\r\n" + 
		"modeler_gmm.fit_gmm(input_names=[<inputnames>], partition_field=<partitionfield>, " +
		"model_paras={<paras>}, enable_cluster_lable=<enableclusterlable>," +
		"string_label_prefix=<stringlabelprefix>, messages={<messages>})\r\n";

	private void generatePythonScript() {
		String pyTempGenerated = PYTEMPLATE;
		Properties properties = extensionObject.getProperties();
		DataModel dataModel = ((FeatureImpl) extensionObject).getInputDataModelProvider().getDataModel();
		int idx = 0;
		int count = dataModel.getFieldCount();
		Field field = null;
		ArrayList<String> inputNames = new ArrayList<String>();
		String partitionName = "";
		StorageType partitionFieldStorage = StorageType.string;
		List<Object> partitionValues = null;

		// When role_use is false, roles come from each field's own metadata; when true, inputs
		// come from the gmm.predictors list and the partition search is optional.
		Boolean roleUse = (Boolean) (properties.getProperty("role_use"));
		if (!roleUse) {
			for (idx=0; idx<count; idx++) {
				field = dataModel.getField(dataModel.getFieldName(idx));
				// A field that counts as input is never also checked as a partition, and if
				// several fields are partitions the last one in model order wins.
				if (GMMUtils.isInput(field)) {
					inputNames.add(GMMUtils.escapePython(field.getFieldName()));
				} else if (GMMUtils.isPartition(field)) {
					partitionName = GMMUtils.escapePython(field.getFieldName());
					partitionFieldStorage = field.getFieldStorage();
					partitionValues = getPartitionValues(field);
				}
			} // end for
		} else {
			// custom the roles
			List<Object> inputList = (List<Object>) (properties.getProperty("gmm.predictors"));
			Boolean usePartition = (Boolean) (properties.getProperty("gmm.use_partition"));
			// Names are looked up in the input model; names with no field and fields that are not
			// inputs are skipped, and the order of the list is kept.
			for (Object input : inputList) {
				field = dataModel.getField(String.valueOf(input));
				if (field != null && GMMUtils.isInput(field)) { 
					inputNames.add(GMMUtils.escapePython(field.getFieldName()));
				}
			}
			// Without this search, partitionName stays empty and the template gets None for
			// partition_field.
			if (usePartition) {
				for (idx=0; idx<count; idx++) {
					field = dataModel.getField(dataModel.getFieldName(idx));
					if (GMMUtils.isPartition(field)) {
						partitionName = GMMUtils.escapePython(field.getFieldName());
						partitionFieldStorage = field.getFieldStorage();
						partitionValues = getPartitionValues(field);
					}
				}
			}
		}
		
		// Each name is quoted and followed by a comma, so inputs a and b give "a","b", which is
		// valid inside a Python list; no inputs gives an empty list.
		String inputNamesStr = "";
		for (String name : inputNames) {
			inputNamesStr += ("\"" + name + "\",");
		}
		pyTempGenerated = pyTempGenerated.replace("<inputnames>", inputNamesStr);
		
		String partitionField = "None";
		if (!partitionName.isEmpty()) {
			partitionField = wrapPartitionValues(partitionFieldStorage, partitionValues);
			// Example: partition field p with string storage and values 1, 2, 3 gives ('p', ['1',
			// '2', '3', ]).
			partitionField =  "('" + partitionName + "', [" + partitionField + "])";
		}
		pyTempGenerated = pyTempGenerated.replace("<partitionfield>", partitionField);

		CFEnum covarianceType = (CFEnum) properties.getProperty("gmm.covariance_type");
		Integer numberComponent = (Integer) properties.getProperty("gmm.number_component");
		Boolean enableRandomSeed = (Boolean) properties.getProperty("gmm.enable_random_seed");
		Integer randomSeed = (Integer) properties.getProperty("gmm.random_seed");
		Double tol = (Double) properties.getProperty("gmm.tol");
		Integer maxIter = (Integer) properties.getProperty("gmm.max_iter");
		CFEnum initParams = (CFEnum) properties.getProperty("gmm.init_params");
		Boolean warmStart = (Boolean) properties.getProperty("gmm.warm_start");
		
		// Parameters are appended in a fixed order, and random_state is included only when the
		// random seed option is on.
		StringBuffer paras = new StringBuffer();
		GMMUtils.addPara(paras, GMMUtils.getDefinition("covariance_type",
				covarianceType.getLabel()));
		GMMUtils.addPara(paras, GMMUtils.getDefinition("n_components",
				numberComponent));
		if (enableRandomSeed) {
			GMMUtils.addPara(paras, GMMUtils.getDefinition("random_state",
				randomSeed));
		}
		GMMUtils.addPara(paras, GMMUtils.getDefinition("tol",
			tol));
		GMMUtils.addPara(paras, GMMUtils.getDefinition("max_iter",
				maxIter));
		GMMUtils.addPara(paras, GMMUtils.getDefinition("init_params",
				initParams.getLabel()));
		GMMUtils.addPara(paras, GMMUtils.getDefinition("warm_start",
			warmStart));
		pyTempGenerated = pyTempGenerated.replace("<paras>", paras.toString());
		
		
		Boolean enableClusterLabel = (Boolean) (properties.getProperty("gmm.component_lable"));
		// Java booleans are written as the Python literals True and False.
		pyTempGenerated = pyTempGenerated.replace("<enableclusterlable>", enableClusterLabel ? "True" : "False");
		String stringLabelPrefix = (String)properties.getProperty("gmm.label_prefix");
		// The prefix is escaped and single-quoted only when labels are enabled and the prefix is
		// not empty; otherwise the call gets None.
		if (enableClusterLabel && !"".equals(stringLabelPrefix)) {
			stringLabelPrefix = "'" + GMMUtils.escapePython(String.valueOf(stringLabelPrefix)) + "'";
			pyTempGenerated = pyTempGenerated.replace("<stringlabelprefix>", stringLabelPrefix);
		} else {
			pyTempGenerated = pyTempGenerated.replace("<stringlabelprefix>", "None");
		}
		pyTempGenerated = pyTempGenerated.replace("<messages>", getAllLocalMessage());

		// The build step reads the finished script from this property.
		extensionObject.setProperty("pythonbuild.build_syntax", pyTempGenerated);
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

	/**
	 * Training adds no fields to the data model, so the returned list is empty.
	 */
	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) {
		return new ArrayList<DataModelOperation>();
	}

	private List<Object> getPartitionValues(Field field) {
		ArrayList<Object> values = new ArrayList<Object>();
		// Three values are always added, in the order training, testing, validation, and
		// wrapPartitionValues keeps that order.
		values.add(field.getValidValueDescriptor().getValidValue(ValidValueType.partitionTraining));
		values.add(field.getValidValueDescriptor().getValidValue(ValidValueType.partitionTesting));
		values.add(field.getValidValueDescriptor().getValidValue(ValidValueType.partitionValidation));
		return values;
	}

	private String wrapPartitionValues(StorageType type, List<Object> partitionValues) {
		List<StorageType> types = Arrays.asList(NUMERIC_TYPES);
		boolean isNumeric = types.contains(type);
		String values = "";
		// Every value is followed by ", ", so real values 1.0 and 2.0 give "1.0, 2.0, ", and the
		// trailing separator stays inside the list brackets.
		for (Object v : partitionValues) {
			if (!isNumeric) {
				v = GMMUtils.escapePython(String.valueOf(v));
				v = "'" + v + "'";
			}
			values += (v + ", ");
		}
		return values;
	}

	protected void initFieldPickerEditor(JTable table, int column) {
	}
	
}
