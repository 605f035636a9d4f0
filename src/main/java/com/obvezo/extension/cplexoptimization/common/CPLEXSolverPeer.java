/*
 * Backs a solver node in the extension framework by keeping the node's object, properties and
 * context and reacting to framework events. An input data model change is forwarded to a listener
 * found through DataModelChangeBridge. A server pre-execution event runs a fixed-order pass over
 * the stored properties. The pass moves old single-input tuple mappings into the multi-input (MD)
 * format bound to the first input, fills a blank output tuple set name, re-indexes MD mappings to
 * the current input order, and trims names. getDataModelOperations then derives the output fields
 * from the MD mappings, the objective field and the decision outputs, using static helpers that
 * map OPL type names to storage types.
 */
package com.obvezo.extension.cplexoptimization.common;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.EnumProperty;
import com.obvezo.core.property.descriptor.FieldNameProperty;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.extension.cplexoptimization.util.DataModelChangeBridge;
import com.obvezo.extension.cplexoptimization.util.DataModelChangeListener;
import com.obvezo.extension.cplexoptimization.util.IndexedDataModel;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.ValueType;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MultiInputsDataModelProvider;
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

/** 
 * CPLEXSolverPeer defines CPLEX node, implements ExtensionObjectPeer and processes the event by onExtensionObjectEvent(),
 * convert between old version properties to new version properties, update output DataModel.
 */
public class CPLEXSolverPeer implements ExtensionObjectPeer, OutputDataModelProvider {

	public static final String OPL_FILE_PROP = "cplexopt.opl_model_file";
	public static final String DATA_SOURCE = "cplexopt.data_source";
	public static final String OPL_MODEL_PROP = "cplexopt.opl_model_text";
	/**
	 * Old-format keys: the old mapping list and tuple set name are read when migrating to MD
	 * mappings, and the name also fills a blank output tuple set name.
	 */
	public static final String OPL_TUPLE_SET_NAME_PROP = "cplexopt.opl_tuple_set_name"; // old property
	public static final String DATA_INPUTS_PROP = "cplexopt.data_input_map"; // old property
	public static final String MD_DATA_INPUTS_PROP = "cplexopt.md_data_input_map";
	public static final String VARIABLE_VALUES_PROP = "cplexopt.variable_input_map";
	public static final String ARRAY_VALUES_PROP = "cplexopt.array_input_map";
	public static final String DECISION_VARIABLE_PROP = "cplexopt.decision_variable_name";
	public static final String OBJECTIVE_FN_FIELD_PROP = "cplexopt.objective_function_value_fieldname";
	public static final String DECISION_OUTPUTS_PROP = "cplexopt.decision_output_map";
	/**
	 * Holds a comma-separated list of tuple set names, split by updateOutputTupleSetName and
	 * getDataModelOperations.
	 */
	public static final String OUTPUT_TUPLE_SET_NAME_PROP = "cplexopt.output_tuple_set_names";

	// structure definition names
	public static final String STRUCTURE_TUPLE_MAP = "tuple_map"; // old structure
	public static final String STRUCTURE_MD_TUPLE_MAP = "md_tuple_map";

	public static final String OUTPUT_VARIABLE_ATTR = "variableName";
	public static final String OUTPUT_TYPE_ATTR = "variableType";
	public static final String OUTPUT_FIELD_ATTR = "dataField";
	/**
	 * Positions passed to getAttributeValue and changeAttributeValue on decision output
	 * structures, so they must follow that structure's attribute order.
	 */
	public static final int OUTPUT_VARIABLE_ATTR_SEQ = 0;
	public static final int OUTPUT_FIELD_ATTR_SEQ = 2;

	public static final String INPUT_DS_TAG = "dsTag";
	public static final String INPUT_DS_INDEX = "dsIndex";
	public static final String INPUT_SOURCE_NODE = "sourceNode";
	public static final String INPUT_CONNECTED_NODE = "connectedNode";
	public static final String INPUT_TUPLE_SET_NAME = "tupleSetName";
	public static final String INPUT_TUPLE_FIELD = "tupleField";
	public static final String INPUT_TUPLE_FIELD_TYPE = "tupleFieldType";
	public static final String INPUT_DATA_FIELD = "dataField";

	/**
	 * Positions within the definition built by getDSDOfMD (tag 0, index 1, source 2, connected 3,
	 * tuple set name 4, tuple field 5, type 6, data field 7); reordering attributes there requires
	 * changing these.
	 */
	public static final int INPUT_DS_INDEX_SEQ = 1;
	public static final int INPUT_TUPLE_SET_NAME_SEQ = 4;
	public static final int INPUT_TUPLE_FIELD_SEQ = 5;

	public static final String OPL_TYPE_INT = "int";
	public static final String OPL_TYPE_FLOAT = "float";
	public static final String OPL_TYPE_STRING = "string";

	/**
	 * Built on first call to getDSDOfMD or getDSDOfSimple and reused by every later call.
	 */
	private static DefaultStructureDefinition sdMD = null;
	private static DefaultStructureDefinition sdSimple = null;

	private static CFEnum CFENUM_FIELD_TYPE_INT = new CFEnum(0, OPL_TYPE_INT);
	private static CFEnum CFENUM_FIELD_TYPE_FLOAT = new CFEnum(0, OPL_TYPE_FLOAT);
	private static CFEnum CFENUM_FIELD_TYPE_STRING = new CFEnum(0, OPL_TYPE_STRING);
	/**
	 * Allowed values of the tuple field type attribute in both definitions; toOPLStorage returns
	 * these same instances.
	 */
	private static CFEnum[] FIELDTYPES = new CFEnum[] { CFENUM_FIELD_TYPE_INT, CFENUM_FIELD_TYPE_FLOAT,
			CFENUM_FIELD_TYPE_STRING };

	private ExtensionObject extensionObject;
	private Properties properties;
	private ExtensionObjectContext context;

	/**
	 * Both event handling and getDataModelOperations cast the stored object to Feature, so it must
	 * be set here before either runs.
	 */
	@Override
	public void initExtensionObject(ExtensionObject extensionObject, Properties properties,
			ExtensionObjectContext context) {
		this.extensionObject = extensionObject;
		this.properties = properties;
		this.context = context;
	}

	@Override
	public void disposeExtensionObject() {

	}

	@Override
	public void onExtensionObjectEvent(ExtensionObjectEvent event) {

		// dataModelChange
		if (event.getEventType() == ExtensionObjectEvent.EventType.inputDataModelChanged) {
			// Any exception from the lookup or the listener is caught here, so it never propagates
			// out of event handling.
			try {
				DataModelChangeListener dml = DataModelChangeBridge
						.getDataModelChangeListener((Feature) extensionObject);
				if (dml != null) {
					dml.onChangeDataModel();
				}
			} catch (Exception e) {
			}
		}

		// before all node parameters are stored, this signal will be intercepted, execute
		// pre-submit here
		if (event.getEventType() == ExtensionObjectEvent.EventType.serverPreExecution) {

			convertMappingsToMD(); // the order cannot be changed, should put it on top

			setDefaultOutputTuple(); // the order cannot be changed, the output should be with default input, should be behind of convertMappingsToMD()

			updateMDMappings(); // the order cannot be changed, should be behind of convertMappingsToMD()

			updateVariableOutputs();

			// the following calls are not related
			// deal with spaces
			trimProperty(OPL_TUPLE_SET_NAME_PROP);
			trimProperty(DECISION_VARIABLE_PROP);
			trimProperty(OBJECTIVE_FN_FIELD_PROP);
			// Runs after setDefaultOutputTuple, so a name copied from the input tuple set name is
			// cleaned as well.
			updateOutputTupleSetName();
		}
	}

	/**
	 * Zips the provider's parallel lists by position, with the data model list deciding the count;
	 * if any list is null the result is empty. Shorter lists are padded: a missing tag becomes 0
	 * and a missing or null label becomes "". Example: two data models with tags [7] give entries
	 * (7, 0) and (0, 1). The provider must be a MultiInputsDataModelProvider or the cast fails.
	 */
	public static List<IndexedDataModel> getAllInputDataModels(Feature feature) {

		List<IndexedDataModel> idms = new ArrayList<IndexedDataModel>();

		MultiInputsDataModelProvider dmp = (MultiInputsDataModelProvider) feature.getInputDataModelProvider();

		List<String> sourceLabels = dmp.getSourceLabels();
		List<String> labels = dmp.getLabels();
		List<Integer> tags = dmp.getTags();

		List<DataModel> dms = dmp.getDataModels();

		if (dms == null || sourceLabels == null || labels == null || tags == null) {
			return idms;
		}

		int size = dms.size();

		for (int idx = 0; idx < size; idx++) {

			// use sourceLabel as old label. When user changes label names for incoming data
			// model, the sourceLabel keeps same
			idms.add(new IndexedDataModel(
					(tags.size() > idx ? tags.get(idx) : 0),
					idx,
					(sourceLabels.size() > idx ? (sourceLabels.get(idx) != null ? sourceLabels.get(idx) : "") : ""),
					(labels.size() > idx ? (labels.get(idx) != null ? labels.get(idx) : "") : ""),
					dms.get(idx)));
		}

		return idms;
	}

	/**
	 * Returns the input at position 0, or null when the node has no inputs.
	 */
	protected IndexedDataModel getDefaultInputDataModel() {
		List<IndexedDataModel> dms = getAllInputDataModels((Feature) extensionObject);
		if (dms.size() > 0)
			return dms.get(0);

		return null;
	}

	/**
	 * This will modify old data input mapping into the new mapping by pointing to the default Inputs
	 */
	@SuppressWarnings("unchecked")
	private void convertMappingsToMD() {

		// Proceeds only when the MD list is empty and the old list has entries, so the migration
		// happens once: after it writes MD mappings, later calls return at this check.
		List<Structure> allMappings = (List<Structure>) extensionObject.getProperty(MD_DATA_INPUTS_PROP);
		List<Structure> mappings = (List<Structure>) extensionObject.getProperty(DATA_INPUTS_PROP);

		if (allMappings.size() > 0 || mappings.size() == 0)
			return;

		// now new-version has no md_inputs mappings while old-version has the mappings.
		// convert old mappings into new mappings to default inputs

		IndexedDataModel dm = getDefaultInputDataModel();
		// Without a connected input the old mappings stay unconverted and the MD list stays empty.
		if (dm == null)
			return;

		String tupleSetName = (String) extensionObject.getProperty(OPL_TUPLE_SET_NAME_PROP);

		List<Structure> newAllMappings = new ArrayList<Structure>();
		// Each old mapping becomes an MD mapping tied to the default input's tag and index, all
		// sharing the node-wide tuple set name.
		for (Structure mapping : mappings) {
			Structure newMapping = convertToMD(mapping, dm, tupleSetName);
			if (newMapping != null)
				newAllMappings.add(newMapping);
		}

		extensionObject.setProperty(MD_DATA_INPUTS_PROP, newAllMappings);
	}

	/**
	 * A null or empty output name is replaced by the input tuple set name, which may itself be
	 * null; updateOutputTupleSetName later turns null into "".
	 */
	private void setDefaultOutputTuple() {
		String outputTuple = (String) extensionObject.getProperty(OUTPUT_TUPLE_SET_NAME_PROP);

		// since the default input have default output, the node will generate default
		// outputs if user has not set outputs
		if (outputTuple == null || outputTuple.isEmpty()) {
			String tupleSetName = (String) extensionObject.getProperty(OPL_TUPLE_SET_NAME_PROP);
			extensionObject.setProperty(OUTPUT_TUPLE_SET_NAME_PROP, tupleSetName);
		}
	}

	/**
	 * when position of dm changes, the mapping should be updated too by changing md_index which represents the 
	 * current position
	 */
	@SuppressWarnings("unchecked")
	private void updateMDMappings() {

		// input DM might have changed orders
		List<Structure> allMappings = (List<Structure>) extensionObject.getProperty(MD_DATA_INPUTS_PROP);
		// Rebuilds the list grouped by the current input order: for each input, mappings with its
		// tag are appended with its current index. Mappings whose tag matches no input are
		// dropped. Example: inputs tagged 5 and 3 at positions 0 and 1, and a mapping with tag 3
		// and index 0, which becomes index 1 and moves after every tag 5 mapping.
		List<Structure> ordAllMappings = new ArrayList<Structure>();

		List<IndexedDataModel> dms = getAllInputDataModels((Feature) extensionObject);
		for (IndexedDataModel orddm : dms) {
			ordAllMappings.addAll(getMDFieldMappings(allMappings, orddm));
		}

		extensionObject.setProperty(MD_DATA_INPUTS_PROP, ordAllMappings);
	}

	@SuppressWarnings("unchecked")
	private void updateVariableOutputs() {
		// changeAttributeValue's return value is assigned back and collected, and the whole list
		// is written back as a new property value; null attributes become "".
		List<Structure> outputs = (List<Structure>) extensionObject.getProperty(DECISION_OUTPUTS_PROP);
		List<Structure> newOutputs = new ArrayList<Structure>();
		for (Structure output : outputs) {
			// remove spaces on the left and right
			output = output.changeAttributeValue(OUTPUT_VARIABLE_ATTR_SEQ,
					trim(output.getAttributeValue(OUTPUT_VARIABLE_ATTR_SEQ)));
			output = output.changeAttributeValue(OUTPUT_FIELD_ATTR_SEQ,
					trim(output.getAttributeValue(OUTPUT_FIELD_ATTR_SEQ)));
			newOutputs.add(output);
		}

		extensionObject.setProperty(DECISION_OUTPUTS_PROP, newOutputs);
	}

	/**
	 * Null gives "", any other value goes through String.valueOf before trimming, so Integer 5
	 * gives "5".
	 */
	public static String trim(Object obj) {
		return obj == null ? "" : String.valueOf(obj).trim();
	}

	private void trimProperty(String name) {
		extensionObject.setProperty(name, trim((String) extensionObject.getProperty(name)));
	}

	private void updateOutputTupleSetName() {
		// Each comma-separated name is trimmed and rejoined, so " a , b ,c" becomes "a,b,c"; split
		// drops trailing empty pieces, so "a," becomes "a", and null gives "".
		String[] names = trim(extensionObject.getProperty(OUTPUT_TUPLE_SET_NAME_PROP)).split(",");
		String trimName = "";
		for (int i = 0; i < names.length; i++) {
			if (i > 0)
				trimName = trimName + ",";
			trimName = trimName + trim(names[i]);
		}

		extensionObject.setProperty(OUTPUT_TUPLE_SET_NAME_PROP, trimName);
	}

	/**
	 * Convert a Structure based on the old simple StructureDefinition
	 * into the new MD StructureDefinition based on default input dsTag and index.
	 */
	public static Structure convertToMD(Structure mapping, IndexedDataModel dm, String tupleSetName) {

		if (dm == null)
			return null;

		Object[] values = new Object[] { new Integer(dm.getTag()), new Integer(dm.getIndex()), dm.getSourceNode(),
				dm.getConnectedNode(), tupleSetName, mapping.getAttributeValue(INPUT_TUPLE_FIELD),
				mapping.getAttributeValue(INPUT_TUPLE_FIELD_TYPE), mapping.getAttributeValue(INPUT_DATA_FIELD) };

		return new DefaultStructure(getDSDOfMD(), values);
	}

	/**
	 * The attribute order set here fixes the positions used by the INPUT_*_SEQ constants and the
	 * order of the values array in convertToMD.
	 */
	public static DefaultStructureDefinition getDSDOfMD() {
		if (sdMD == null) {
			sdMD = new DefaultStructureDefinition(STRUCTURE_MD_TUPLE_MAP, ValueType.STRUCTURE);
			sdMD.addAttribute(new IntegerProperty(INPUT_DS_TAG));
			sdMD.addAttribute(new IntegerProperty(INPUT_DS_INDEX));
			sdMD.addAttribute(new StringProperty(INPUT_SOURCE_NODE));
			sdMD.addAttribute(new StringProperty(INPUT_CONNECTED_NODE));
			sdMD.addAttribute(new StringProperty(INPUT_TUPLE_SET_NAME));
			sdMD.addAttribute(new StringProperty(INPUT_TUPLE_FIELD));
			sdMD.addAttribute(new EnumProperty(INPUT_TUPLE_FIELD_TYPE, FIELDTYPES));
			sdMD.addAttribute(new FieldNameProperty(INPUT_DATA_FIELD));
		}

		return sdMD;
	}

	/**
	 * Describes old-format mappings: the three attributes that convertToMD copies into the MD
	 * format.
	 */
	public static DefaultStructureDefinition getDSDOfSimple() {
		if (sdSimple == null) {
			sdSimple = new DefaultStructureDefinition(STRUCTURE_TUPLE_MAP, ValueType.STRUCTURE);
			sdSimple.addAttribute(new StringProperty(INPUT_TUPLE_FIELD));
			sdSimple.addAttribute(new EnumProperty(INPUT_TUPLE_FIELD_TYPE, FIELDTYPES));
			sdSimple.addAttribute(new FieldNameProperty(INPUT_DATA_FIELD));
		}

		return sdSimple;
	}

	/**
	 * Returns a new list holding only mappings whose tag equals the input's tag, each with dsIndex
	 * set to the input's position and its tuple set name and tuple field trimmed. It is empty for
	 * a null input. The tag is unboxed, so every mapping must carry an Integer tag.
	 */
	public static List<Structure> getMDFieldMappings(List<Structure> allMappings, IndexedDataModel dm) {
		List<Structure> mappings = new ArrayList<Structure>();

		if (dm == null)
			return mappings;

		for (Structure mapping : allMappings) {
			Integer mdTag = (Integer) mapping.getAttributeValue(INPUT_DS_TAG);
			if (mdTag.intValue() == dm.getTag()) {
				// update index according to dm's index position
				mapping = mapping.changeAttributeValue(INPUT_DS_INDEX_SEQ, dm.getIndex());

				// deal with mappings that have spaces
				mapping = mapping.changeAttributeValue(INPUT_TUPLE_SET_NAME_SEQ,
						trim(mapping.getAttributeValue(INPUT_TUPLE_SET_NAME_SEQ)));
				mapping = mapping.changeAttributeValue(INPUT_TUPLE_FIELD_SEQ,
						trim(mapping.getAttributeValue(INPUT_TUPLE_FIELD_SEQ)));
				mappings.add(mapping);
			}
		}

		return mappings;
	}

	/**
	 * Output tuple names come from the passed properties while MD mappings come from the node. For
	 * each listed name, each mapping with that exact tuple set name adds a field named after its
	 * tuple field. The objective field (always real) and each decision output field follow. A name
	 * listed twice adds its fields twice. On any exception the trace is printed and the operations
	 * built so far are returned.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) {
		List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		try {
			DataModelSupport dataModelSupport = ((Feature) extensionObject).getSession().getFrameworkSessionSupport()
					.getDataModelSupport();

			String outputTupleNames = (String)properties.getProperty(OUTPUT_TUPLE_SET_NAME_PROP);
			if (outputTupleNames == null) {
				outputTupleNames = "";
			}
			// An empty property splits to [""], which matches only mappings whose tuple set name
			// is "".
			String[] outputTuples = outputTupleNames.split(",");
			List<Structure> allMappings = (List<Structure>)extensionObject.getProperty(MD_DATA_INPUTS_PROP);
			if (allMappings == null) {
				allMappings = new ArrayList<Structure>();
			}

			for (String outputTuple: outputTuples) {
				for (Structure outstructure: allMappings) {
					if (outstructure.getAttributeValue(INPUT_TUPLE_SET_NAME).equals(outputTuple)) {
						FieldBase outputField = new FieldBase();
						outputField.setFieldName((String)outstructure.getAttributeValue(INPUT_TUPLE_FIELD));
						// The type enum's string form is taken as the OPL type name; anything but
						// int or float yields string storage.
						outputField.setStorageType(toCFStorage(((CFEnum)outstructure.getAttributeValue(INPUT_TUPLE_FIELD_TYPE)).toString()));
						operations.add(dataModelSupport.newAddField(outputField.getFieldName(), outputField));
					}
				}
			}

			FieldBase objectiveField = new FieldBase();
			objectiveField.setFieldName((String)properties.getProperty(OBJECTIVE_FN_FIELD_PROP));
			objectiveField.setStorageType(StorageType.real);
			operations.add(dataModelSupport.newAddField(objectiveField.getFieldName(), objectiveField));

			List<Structure> outputs = (List<Structure>)properties.getProperty(DECISION_OUTPUTS_PROP);
			for (Structure structure: outputs) {
				FieldBase outputField = new FieldBase();
				outputField.setFieldName((String)structure.getAttributeValue(OUTPUT_FIELD_ATTR));
				outputField.setStorageType(toCFStorage(((CFEnum)structure.getAttributeValue(OUTPUT_TYPE_ATTR)).toString()));
				operations.add(dataModelSupport.newAddField(outputField.getFieldName(), outputField));
			}

		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return operations;
	}

	/**
	 * "int" maps to integer, "float" to real, and anything else, null included, to string.
	 */
	public static StorageType toCFStorage(String oplType) {
		if (OPL_TYPE_INT.equals(oplType))
			return StorageType.integer;

		if (OPL_TYPE_FLOAT.equals(oplType))
			return StorageType.real;

		return StorageType.string;
	}

	/**
	 * Inverse of toCFStorage: integer and real map to the int and float enums, and any other
	 * storage type or null to the string enum.
	 */
	public static CFEnum toOPLStorage(StorageType cfType) {
		if (StorageType.integer.equals(cfType))
			return CFENUM_FIELD_TYPE_INT;

		if (StorageType.real.equals(cfType))
			return CFENUM_FIELD_TYPE_FLOAT;

		return CFENUM_FIELD_TYPE_STRING;
	}
}
