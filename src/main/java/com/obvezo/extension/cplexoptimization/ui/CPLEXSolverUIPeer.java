/*
 * Drives the CPLEX solver settings panel. A combo box picks one input data model, and the input
 * tuple mapping table shows only that source's rows, taken from the full multi-source list held in
 * the cplexopt.md_data_input_map control. Switching sources first saves the table back into the
 * full list under the previously recorded source, then loads the new source's rows, tuple set name
 * and field choices. Data model changes rebuild the source list and reload without saving. An
 * apply event also stores the full list on the extension object, and initialiseControls reinstalls
 * the table cell editors after each reload.
 */
package com.obvezo.extension.cplexoptimization.ui;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.extension.cplexoptimization.common.CPLEXSolverPeer;
import com.obvezo.extension.cplexoptimization.util.DataModelChangeBridge;
import com.obvezo.extension.cplexoptimization.util.DataModelChangeListener;
import com.obvezo.extension.cplexoptimization.util.IndexedDataModel;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.control.AbstractSwingControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class CPLEXSolverUIPeer implements ExtensionObjectSwingUIPeer, DataModelChangeListener {

	private static final String DATASOURCE_CONTAINER = "dataSourcePanel";
	private static final String OUTPUTTUUPLE_CONTAINER = "outputTuplePanel";
	/**
	 * Prefix that fixFieldName puts before names that begin with a digit or that are reduced to
	 * underscores only.
	 */
	private static final String FIELD_PREFIX = "field_";

	private ExtensionObjectSwingUI extensionObjectSwingUI;

	private Properties properties;
	private ExtensionObjectSwingUIContext peerContext;
	
	private ActionHandler actionHandler = null;
	/**
	 * Guards the one-time initialiseControls call made on the first refresh event.
	 */
	private boolean controlsInitialised = false;
	/**
	 * While this is false, selecting an item in dsComboBox neither saves nor reloads mappings;
	 * onChangeDataModel clears it around its own programmatic selection.
	 */
	private boolean autoSave = true;
	
	/**
	 * Every FieldNameSelector installed so far; updateFieldSelectors points all of them at the
	 * chosen source's fields.
	 */
	private List<FieldNameSelector> selectors = null;
	
	private JComboBox<String> dsComboBox = null;
	private JButton dsButton = null;
	private JCheckBox tupleCheckBox = null;
	
	/**
	 * Last list of input data models loaded into dsComboBox, in the same order as its items.
	 */
	private List<IndexedDataModel> dms;
	private List<JCheckBox> outCheckBoxList = null;
		
	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext peerContext) {
		this.extensionObjectSwingUI = extensionObjectSwingUI;
		this.properties = properties;
		this.peerContext = peerContext;
		this.actionHandler = new ActionHandler(extensionObjectSwingUI);
		
		// listen for changes in the data model
		DataModelChangeBridge.addDataModelChangeListener((Feature)extensionObjectSwingUI.getExtensionObject(), this);
		
		SwingFeatureUI featureUI = (SwingFeatureUI) extensionObjectSwingUI;
				
		dsComboBox = new JComboBox<>();
		dsComboBox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED is handled, so one switch of source saves and reloads once rather
				// than also on the deselect event.
				// While a data model change selects the stored source, that change reloads it.
				if (e.getStateChange() == ItemEvent.SELECTED && autoSave) {
					Object item = e.getItem();
					refreshDataSourceMapping(item.toString());
				}
			}
		});
		
		// The combo box and the apply-all button are added to the layout's existing data source
		// panel rather than being framework controls, so the combo selection is not itself a
		// control value.
		Container dataSourcePanel = (Container)featureUI.getControlManager().getUIElement(DATASOURCE_CONTAINER);
		dsButton = new JButton(extensionObjectSwingUI.getExtensionObject().getLocalizedMessage("applyAllFields.LABEL", new Object[0]));
		
		dsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Rebuilds the table from every field of the current source, replacing any rows
				// already there.
				applyAllFields(getDefaultDataSourceProperty());
			}
		});

		dataSourcePanel.add(dsComboBox);
		dataSourcePanel.add(dsButton);
		
		// Must exist before onChangeDataModel runs, because initialiseControls appends to it.
		selectors = new ArrayList<FieldNameSelector>();	
		
		// Fills the combo and loads the stored source's mappings without saving anything first.
		onChangeDataModel();
	}
	
	/**
	 * Joins the labels of the selected output check boxes, each followed by a comma. Selecting x
	 * and z gives "x,z,", and selecting none gives an empty string.
	 */
	private void applyAllOutput() {
		int i, size = this.outCheckBoxList.size();
		String outs = "";
		for (i = 0; i < size; i++) {
			if (this.outCheckBoxList.get(i).isSelected())
				outs += this.outCheckBoxList.get(i).getText() + ",";
		}
		this.extensionObjectSwingUI.setControlValue("cplexopt.output_tuple_set_names", outs);
	}

	@Override
	public void disposeSwingUI() {
	}

	protected List<IndexedDataModel> getAllInputDataModels() {
		return CPLEXSolverPeer.getAllInputDataModels((Feature) this.extensionObjectSwingUI.getExtensionObject());
	}
	
	protected IndexedDataModel getInputDataModel() {
		return getInputDataModel(getDefaultDataSourceProperty());
	}

	/**
	 * Matches by name first, then by tag via IndexedDataModel.parseTag, so a stored value may be
	 * either. Returns null when neither matches.
	 */
	protected IndexedDataModel getInputDataModel(String dataSource) {

		List<IndexedDataModel> idms = getAllInputDataModels();
		
		for (IndexedDataModel dm : idms) {
			if (dm.getName().equals(dataSource))
				return dm;
		}

		// not found; possibly tag is given rather than name?
		int tag = IndexedDataModel.parseTag(dataSource);
		for (IndexedDataModel dm : idms) {
			if (dm.getTag() == tag)
				return dm;
		}
		
		return null;
	}

	@Override
	public void onChangeDataModel() {
		this.updateDataSourceList();
		
		// on data model change, set current mapping default to first found mapping
		String dataSource = getDefaultDataSourceProperty();
		// With autoSave off, the programmatic selection triggers neither a save nor a second
		// reload; the refresh below then loads the source once, without saving.
		this.autoSave = false;
		this.dsComboBox.setSelectedItem(dataSource);
		this.autoSave = true;
		setDataSourceProperty(dataSource);
		refreshDataSourceMapping(dataSource, false);
		
		this.initialiseControls();
	}
	
	/**
	 * Reads the control value, falling back to the property stored on the extension object when
	 * the control is blank. Returns null unless the value resolves to an input model by name or
	 * tag; otherwise returns it unchanged, so the result may be a tag string.
	 */
	private String getDataSourceProperty() {

		String dataSource = (String) this.extensionObjectSwingUI.getControlValue("cplexopt.data_source");
		
		// data source might be a blank after starting program
		if (! notBlank(dataSource)) {
			dataSource = (String) this.extensionObjectSwingUI.getExtensionObject().getProperty("cplexopt.data_source");
		}

		// data source might have a tag rather than name
		IndexedDataModel idm = getInputDataModel(dataSource);
		if (idm == null)
			return null;
		
		return dataSource;
	}
	
	/**
	 * When the stored source is missing or no longer resolves, falls back to the first input
	 * model's name. The result stays null only when there are no input models.
	 */
	private String getDefaultDataSourceProperty() {
		
		String dataSource = getDataSourceProperty();
		if (dataSource == null) {
			List<IndexedDataModel> allDataModels = getAllInputDataModels();
			
			if (allDataModels.size() > 0)
				return allDataModels.get(0).getName();
		}
		
		return dataSource;
	}
	
	private void setDataSourceProperty(String dataSource) {
		this.extensionObjectSwingUI.setControlValue("cplexopt.data_source", dataSource);
	}
	
	private void updateDataSourceList() {
		
		dms = getAllInputDataModels();

		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (IndexedDataModel dm : dms) {
			model.addElement(dm.getName());
		}
		
		this.dsComboBox.setModel(model);
	}

	/**
	 * Leaves the selectors unchanged when the source resolves to no model.
	 */
	private void updateFieldSelectors(String dataSource) {
		
		IndexedDataModel dataModel = getInputDataModel(dataSource);
		if (dataModel == null)
			return;
		
		for (FieldNameSelector selector : selectors) {
			selector.setDataModel(dataModel.getDataModel());
		}
	}

	@Override
	public void onSwingUIEvent(SwingUIEvent event) {
		// A refresh selects the stored source. An apply saves the table with applied=true, so the
		// full list also reaches the extension object's property. A change to the model file
		// control reloads the model text.
		if (event.getEventType() == SwingUIEvent.EventType.refresh) {
			// Controls are initialised here only on the first refresh; later reloads call
			// initialiseControls themselves.
			if (! this.controlsInitialised) {
				this.initialiseControls();
				this.controlsInitialised = true;
			}
			
			// autoSave is on here, so if this changes the selection, the listener saves the table
			// under the old source and then shows the new one.
			this.dsComboBox.setSelectedItem(this.getDefaultDataSourceProperty());
		} else if (event.getEventType() == SwingUIEvent.EventType.apply) {
			// save current input mappings
			saveCurrentMappings(true);
		} else if (event.getEventType() == SwingUIEvent.EventType.controlValueChanged) {
			String controlId = event.getEventData().toString();
			// Picking a model file copies its contents into the model text control.
			if (controlId.equals("cplexopt.opl_model_file")) {
				updateOPLTextFromFile();
			} else if (controlId.equals("cplexopt.data_source")) {
				// this is handled in refresh event, therefore no need to take any action
			}
		}
	}
	
	/*
	 * read in the file text and store it in oplModelText
	 */
	private void updateOPLTextFromFile() {

		String file = (String) this.extensionObjectSwingUI.getControlValue("cplexopt.opl_model_file");

		try {
		    // Decodes the file as UTF-8. An empty or whitespace-only file, or one that cannot be
		    // opened or read, leaves the model text as it was.
		    String oplText = new String(readFile(file), "UTF-8");
		    if (oplText != null && oplText.trim().length() > 0) {
		    	this.extensionObjectSwingUI.setControlValue("cplexopt.opl_model_text", oplText);
		    }
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	private void refreshDataSourceMapping(String dataSource) {
		refreshDataSourceMapping(dataSource, true);
	}

	/**
	 * The parameter shadows the field; onChangeDataModel passes false to skip the save. The save
	 * must come before showMappings, because it looks up the source in the data source control,
	 * which showMappings then overwrites. In the reverse order, the old rows would be stored under
	 * the new source.
	 */
	private void refreshDataSourceMapping(String dataSource, boolean autoSave) {
		
		// save current mappings
		if (autoSave)
			saveCurrentMappings();
		
		// refresh mappings
		showMappings(dataSource);
	}
	
	/**
	 * Loads one source's rows from the full list into the simple table and copies the tuple set
	 * name from the first row, or an empty string when the source has none. It then points the
	 * field pickers at that source and records it as the current source.
	 */
	private void showMappings(String dataSource) {

		List<Structure> allMappings = (List<Structure>) this.extensionObjectSwingUI.getControlValue("cplexopt.md_data_input_map");

		IndexedDataModel dm = getInputDataModel(dataSource);
		List<Structure> mappings = CPLEXSolverPeer.getMDFieldMappings(allMappings, dm);

		// mappings probably share the same properties, so get it from the first mapping
		String tupleSetName = mappings.isEmpty() ? "" : (String)mappings.get(0).getAttributeValue("tupleSetName");
		this.extensionObjectSwingUI.setControlValue("cplexopt.opl_tuple_set_name", tupleSetName);
		this.extensionObjectSwingUI.setControlValue("cplexopt.data_input_map", convertFromMD(mappings));
		
		updateFieldSelectors(dataSource);
		
		// save current source to property, in case user has selected it but not saved it
		setDataSourceProperty(dataSource);	
		this.dsComboBox.setSelectedItem(dataSource);
		this.initialiseControls();
	}

	/*
	 * save current mappings to property, to be called only when auto-saving when selected data source changes
	 */
	private void saveCurrentMappings() {
		saveCurrentMappings(false);
	}
	
	/**
	 * Merges the table rows back into the full list under the source in the data source control.
	 * The merged list always goes to the control, and to the extension object only when applied is
	 * true.
	 */
	private void saveCurrentMappings(boolean applied) {
		List<Structure> allMappings = (List<Structure>) this.extensionObjectSwingUI.getControlValue("cplexopt.md_data_input_map");
		List<Structure> mappings = (List<Structure>) this.extensionObjectSwingUI.getControlValue("cplexopt.data_input_map");
		// Resolved from the data source control, not the combo box, so during a switch this is
		// still the previous source.
		IndexedDataModel dm = getInputDataModel();
		String tupleSetName = (String) this.extensionObjectSwingUI.getControlValue("cplexopt.opl_tuple_set_name");
		
		allMappings = updateMDFieldMappings(allMappings, mappings, dm, tupleSetName);
		
		this.extensionObjectSwingUI.setControlValue("cplexopt.md_data_input_map", allMappings);
		
		if (applied) {
			this.extensionObjectSwingUI.getExtensionObject().setProperty("cplexopt.md_data_input_map", allMappings);
		}
	}
	
	/**
	 * Builds one row per field of the source, in natural ascending order: a CPLEX-safe tuple field
	 * name, the OPL storage type from toOPLStorage, and the original field name. This is the
	 * column order convertFromMD also produces. A source that resolves to no model leaves the
	 * table untouched.
	 */
	private void applyAllFields(String dataSource) {
		List<Structure> mappings = new ArrayList<Structure>();
		
		IndexedDataModel dm = getInputDataModel(dataSource);
		if (dm == null)
			return;
		
		Iterator<Field> fields = dm.getDataModel().fieldIterator(FieldSortMode.natural, FieldSortDirection.ascending, false);
		int i = 0;
		while (fields.hasNext()) {
			Field field = fields.next();
			Object[] values = { fixFieldName(field.getFieldName(), i++), CPLEXSolverPeer.toOPLStorage(field.getFieldStorage()), field.getFieldName()};
			mappings.add(new DefaultStructure(CPLEXSolverPeer.getDSDOfSimple(), values));
		}
		this.extensionObjectSwingUI.setControlValue("cplexopt.data_input_map", mappings);
		this.initialiseControls();
	}
	
	/**
	 * Drops every stored row whose dsTag equals the source's tag, appends the table rows converted
	 * by convertToMD (skipping null results), then regroups by source in data source list order.
	 * Only rows that getMDFieldMappings returns for a listed model are kept.
	 */
	private List<Structure> updateMDFieldMappings(List<Structure> allMappings, List<Structure> mappings, IndexedDataModel dm, String tupleSetName) {
		// remove current data source mappings
		List<Structure> newAllMappings = new ArrayList<Structure>();
		for (Structure mapping : allMappings) {
			// With a null source nothing is dropped; otherwise each stored row must carry an
			// Integer dsTag.
			if (dm == null || ((Integer)mapping.getAttributeValue("dsTag")).intValue() != dm.getTag()) {
				newAllMappings.add(mapping);
			}
		}

		// add current data source mappings back
		for (Structure mapping : mappings) {
			Structure newMapping = CPLEXSolverPeer.convertToMD(mapping, dm, tupleSetName);
			if (newMapping != null)
				newAllMappings.add(newMapping);
		}
		
		// restore order based on data source list
		List<Structure> ordAllMappings =  new ArrayList<Structure>();
		List<IndexedDataModel> dms = getAllInputDataModels();
		for (IndexedDataModel orddm : dms) {
			ordAllMappings.addAll(CPLEXSolverPeer.getMDFieldMappings(newAllMappings, orddm));
		}
		
		return ordAllMappings;
	}
	
	private boolean notBlank(Object obj) {
		// String.valueOf lets non-string values count, so 0 is not blank while "  " is.
		return obj != null && ! String.valueOf(obj).trim().isEmpty();
	}
	
	/**
	 * A row counts as filled only when all three columns hold non-whitespace text.
	 */
	private boolean notBlank(Structure mapping) {
		return 
			notBlank(mapping.getAttributeValue("tupleField")) &&
			notBlank(mapping.getAttributeValue("tupleFieldType")) &&
			notBlank(mapping.getAttributeValue("dataField"));
	}
	
	/**
	 * Returns true for an empty list and false at the first row with any blank column.
	 */
	private boolean valid(List<Structure> mappings) {
		for (Structure mapping : mappings) {
			if (! notBlank(mapping))
				return false;
		}
		return true;
	}
	
	/**
	 * Keeps tupleField, tupleFieldType and dataField in that order and drops the other attributes,
	 * such as dsTag and tupleSetName, so the row fits the simple table's columns.
	 */
	private Structure convertFromMD(Structure mdMapping) {
		Object[] values = {
				mdMapping.getAttributeValue("tupleField"),
				mdMapping.getAttributeValue("tupleFieldType"),
				mdMapping.getAttributeValue("dataField")
		};
		return new DefaultStructure(CPLEXSolverPeer.getDSDOfSimple(), values);
	}
	
	private List<Structure> convertFromMD(List<Structure> mdMappings) {
		List<Structure> mappings = new ArrayList<Structure>();
		for (Structure mdMapping : mdMappings) {
			mappings.add(convertFromMD(mdMapping));
		}
		return mappings;
	}

	/**
	 * Reads in the given file and returns the bytes
	 */
	public static byte[] readFile(String file) throws FileNotFoundException, IOException {

		// Open file
		FileInputStream fis = new FileInputStream(file);
		DataInputStream dis = new DataInputStream(fis);

		// Read bytes
		List list = new ArrayList();
		int totalBytes = 0;

		while (true) {
		    try {
		        // Each pass reads up to 1024 bytes and keeps an exact-length copy; a non-positive
		        // count, such as -1 at end of file, ends the loop.
		        byte[] bytes = new byte[1024];
		        int bytesRead = dis.read(bytes);
		        if (bytesRead > 0) {
		            totalBytes += bytesRead;
		            list.add(Arrays.copyOf(bytes, bytesRead));
		        } else break;
		    } catch (IOException e) {
		        // The stream is closed before the read error is rethrown.
		        fis.close();
		        throw e;
		    }
		}
		fis.close();

		// Return bytes
		byte[] returnBytes = new byte[totalBytes];
		// Chunks are concatenated in read order: reads of 1024, 1024 and 452 bytes give a
		// 2500-byte array, and an empty file gives a zero-length array.
		int runningTotal = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
		    byte[] bytes = (byte[]) it.next();
		    //For last one
		    int copyBytes = (runningTotal + bytes.length > totalBytes) ? totalBytes - runningTotal : bytes.length;
		    System.arraycopy(bytes, 0, returnBytes, runningTotal, copyBytes);
		    runningTotal += bytes.length;
		}
		return returnBytes;
	}	
	
	@Override
	public void handleAction(String actionName, String parameter, Properties properties) {
		// actionHandler exists only after initSwingUI, so actions arriving earlier are dropped.
		if (actionHandler != null) {
			actionHandler.handleAction(actionName, parameter);
		}
	}
	
	/**
	 * Installs a text editor on the tuple field name column (0) and a field picker on the data
	 * field column (2) of the input table, and text editors on columns 0 and 2 of the output
	 * table. Each call installs fresh editors and appends the new picker to selectors.
	 */
	protected void initialiseControls() {
		
		SwingFeatureUI featureUI = (SwingFeatureUI) this.extensionObjectSwingUI;

		// initialise Input Tuple mappings
		Control dataInputControl = featureUI.getControlManager().getControl("cplexopt.data_input_map");
		this.initFieldNameEditor(getChildTable(dataInputControl), 0);
		this.initFieldPickerEditor(getChildTable(dataInputControl), 2);

		// initialise Output Tuple field column
		Control outputControl = featureUI.getControlManager().getControl("cplexopt.decision_output_map");
		this.initFieldNameEditor(getChildTable(outputControl), 0);
		// initialise Output Tuple field column
		this.initFieldNameEditor(getChildTable(outputControl), 2);
	}
	
	protected void initFieldPickerEditor(JTable table, int column) {

		if (table != null) {
			
			// The picker lists the fields of the current source, or nothing when no source
			// resolves.
			IndexedDataModel idm = getInputDataModel();
			FieldNameSelector selector = new FieldNameSelector(idm == null ? null : idm.getDataModel());
			table.getColumnModel().getColumn(column).setCellEditor(selector);
			
			selectors.add(selector);
		}
	}

	protected void initFieldNameEditor(JTable table, int column) {

		if (table != null) {
			FieldNameEditor editor = new FieldNameEditor();
			table.getColumnModel().getColumn(column).setCellEditor(editor);
		}
	}

	/**
	 * A single layout component is searched directly; with several, the first one containing a
	 * table wins. Returns null when none does, and the callers then skip that column.
	 */
	protected JTable getChildTable(Control control) {
		AbstractSwingControl swingControl = (AbstractSwingControl) control;
		
		int count = swingControl.getLayoutComponentCount();
		
		if (count == 1) {
			return this.getTableChild(swingControl.getLayoutComponent());
		}
		
		// if we have more than one layout component, only one will contain the table child
		for (int i = 0; i < count; i++) {
			JTable table = getTableChild(swingControl.getLayoutComponentAt(i));
			if (table != null)
				return table;
		}
	
		return null;
	}

	/**
	 * Recursively finds the child table of a control
	 */
    public JTable getTableChild(Container parent) {
        // Searches depth-first in component order and returns the first JTable found, so a table
        // nested in an earlier child wins over a later direct child.
        int childCount = parent.getComponentCount();
        for (int i = 0; i < childCount; i++) {
            Component child = parent.getComponent(i);
            if (child instanceof JTable) {
            	return (JTable) child;
            } 

            // if this component is a container, recursively search its children
            if (child instanceof Container) {
            	JTable result = getTableChild((Container)child);
            	if (result != null)
            		return result;
            }
        }
        
        // not found
        return null;
    }
    
    /*
     * field names that conflict with CPLEX names, eg. names starting with digits or containing invalid character
     * are prefixed with a string; and invalid characters are replaced with underscores
     */
    private String fixFieldName(String fieldName, int idx) {
    	// A null name gives an empty string. Otherwise every character outside ASCII letters and
    	// digits becomes an underscore, so "1st qty" becomes "1st_qty" and then, because it starts
    	// with a digit, "field_1st_qty".
    	if (fieldName == null)
    		return "";
    	
    	// replace invalid chars with _
    	fieldName = fieldName.replaceAll("[^\\x30-\\x39\\x41-\\x5A\\x61-\\x7A]", "_");  
    	
    	// if nothing but underscores is left, use an indexed name
    	if (fieldName.isEmpty() || fieldName.replaceAll("_", "").isEmpty()) {
    		// A name like "%" is left as "_", so it becomes FIELD_PREFIX plus the field's
    		// position, for example "field_3" for the fourth field applyAllFields lists.
    		fieldName = FIELD_PREFIX + idx;
    	} else if (fieldName.charAt(0) >= '0' && fieldName.charAt(0) <= '9') {
    		// add prefix if field starts with a number
    		fieldName = FIELD_PREFIX + fieldName;
    	}
    	
    	return fieldName;
    }

}
