package com.obvezo.extension.oneclasssvm.ui;

import com.obvezo.extension.oneclasssvm.util.Copyright;
import com.obvezo.extension.script.ui.swing.ActionHandler;
import com.obvezo.extension.oneclasssvm.util.OneClassSVMUtils;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.ui.swing.common.SwingFeatureUI;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Main entry point for OCSVM UI components
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Modeler Common\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2017\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class OneClassSVMUIPeer implements ExtensionObjectSwingUIPeer {

    private ExtensionObjectSwingUI extensionObjectSwingUI; // reference to the correct object from the UI side

    private Properties properties; // model properties

    private ExtensionObjectSwingUIContext peerContext;

    private ActionHandler actionHandler = null;

    /**
     * Set on the first refresh event so that initialiseControls runs once per instance, however
     * many refreshes follow.
     */
    private boolean controlsInitialised = false;

    /**
     * Initialise this instance
     * 
     * @param extensionObjectSwingUI
     *            The user interface.
     * @param properties
     *            The properties.
     * @param peerContext
     *            The peer context (host) for this instance.
     */
    public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties,
            ExtensionObjectSwingUIContext peerContext) {
        this.extensionObjectSwingUI = extensionObjectSwingUI;
        this.properties = properties;
        this.peerContext = peerContext;

        // handleAction ignores actions until this runs, because actionHandler is null before then.
        this.actionHandler = new ActionHandler(extensionObjectSwingUI);
    }

    /**
     * Does nothing.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void disposeSwingUI() {

    }

    /**
     * 
     * @return The input data model.
     */
    protected DataModel getInputDataModel() { 
        // Assumes the extension object is a Feature; any other type throws ClassCastException.
        Feature inputFeature = (Feature)this.extensionObjectSwingUI.getExtensionObject();
        
        return inputFeature.getInputDataModelProvider().getDataModel(); 
    }

    /**
     * Handle events from the UI.
     * 
     * @param event
     *            The event.
     */
    @Override
    public void onSwingUIEvent(SwingUIEvent event) {
        
        if (event.getEventType() == SwingUIEvent.EventType.refresh) {

            if (!this.controlsInitialised) {
                this.initialiseControls();
                this.controlsInitialised = true;
            }
        } else if (event.getEventType() == SwingUIEvent.EventType.inputDataModelChanged) {
        
        } else if (event.getEventType() == SwingUIEvent.EventType.controlValueChanged) {

            // Only a change to the lines_fields_custom control triggers defaulting of the lines
            // fields. The event data must not be null.
            if (event.getEventData().toString().equals("ocsvm.lines_fields_custom")) {
                changeLinesFields(event);
            }

            if (event.getEventData().toString().equals("inputs")) {
            }
        } else if (event.getEventType() == SwingUIEvent.EventType.apply) {
        }
    }

    /**
     * Handle any actions against this UI.
     * 
     * @param actionName
     *            The name of the action to handle.
     * @param parameter
     *            An optional action parameter.
     * @param properties
     *            Any properties associated with the action.
     */
    @Override
    public void handleAction(String actionName, String parameter, Properties properties) {

        if (this.actionHandler != null) {
            this.actionHandler.handleAction(actionName, parameter);
        }
    }

    /**
     * Do any extra initialisation required.
     */
    protected void initialiseControls() {
    }

    /**
     * Initialise field pickers in a table column.
     * 
     * @param table
     *            The table.
     * @param columnNumber
     *            The column number to assign field pickers to.
     */
    protected void initFieldPickerEditor(JTable table, int columnNumber) {
    }
    
    /**
     * When custom lines fields is switched on and ocsvm.lines_fields is empty, fills it with the
     * current input field names. A non-empty selection is never overwritten.
     */
    protected void changeLinesFields(SwingUIEvent event){
        DataModel dm = this.getInputDataModel();
        int count = dm.getFieldCount();
        int idx =0;
        Field field = null;
        Properties uiProperties = ((SwingFeatureUI)extensionObjectSwingUI).getControlValues();


        // Unboxing throws NullPointerException if the property is absent.
        boolean linesFieldsCustom = (Boolean) uiProperties.getProperty("ocsvm.lines_fields_custom");
        if (!linesFieldsCustom) {
            return ;
        }

        List<String> inputNames = new ArrayList<String>();
        
        CFEnum role_use = (CFEnum) uiProperties.getProperty("ocsvm.role_use");
        // Without custom role use, inputs are the data model fields whose role is input, in data
        // model order.
        if(!OneClassSVMUtils.isCustomFields(role_use)){
        for (idx = 0; idx < count; idx++) {
            field = dm.getField(dm.getFieldName(idx));
            if (OneClassSVMUtils.isInput(field)) {
                inputNames.add(field.getFieldName());
            }
        }
        }else{
            // With custom role use, inputs come from the ocsvm.inputs control, each converted with
            // String.valueOf. A null list throws NullPointerException.
            List<Object> inputList = (List<Object>) uiProperties.getProperty("ocsvm.inputs");
            for(Object input:inputList) {
                inputNames.add(String.valueOf(input));
            }

        }

        List<Object> linesFields = (List<Object>) uiProperties.getProperty("ocsvm.lines_fields");       
        // Treats null and empty alike; either is replaced by the full input list.
        if (linesFields == null || linesFields.isEmpty()) {
            extensionObjectSwingUI.setControlValue("ocsvm.lines_fields", inputNames);
        }
    }
    

}
