/*
 * Turns action names from the script extension's Swing UI into local work (saving, printing,
 * exporting text or HTML, help, console refresh). Any other name is sent to the extension as a UI
 * callback. A null callback result is treated as failure and shown in a message dialog. Exports
 * take their data from managed output panels or the "HTMLOutput" container. The user then picks a
 * path, through either the application's chooser callback or a plain JFileChooser, depending on an
 * application property. The print scope chosen in the print-view dialog persists in printScope
 * across calls and travels with every print or preview request. When a tool menu opens, its export
 * and select items are enabled only when there is something to act on.
 */
package com.obvezo.extension.script.ui.swing;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.application.callback.FileSystemChooserRequest;
import com.obvezo.core.application.callback.FileSystemChooserResponse;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.common.SystemPanelType;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UIElement;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.component.DisplayPanel;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.common.AlertOptionPane;
import com.obvezo.ui.swing.common.AlertOptionType;
import com.obvezo.ui.swing.common.DialogButtonGroup;
import com.obvezo.ui.swing.common.DialogUtil;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.common.ToolMenu;
import com.obvezo.ui.swing.common.actions.ExtensionAction;
import com.obvezo.ui.swing.control.CFAnnotationsPanel;
import com.obvezo.ui.swing.control.ModelViewerPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.MenuEvent;

/**
 * One handler per peer, bound to a single extension UI; the print fields are instance state shared
 * by the print-view dialog and later print requests.
 */
public class ActionHandler {
    private ExtensionObjectSwingUI extensionObjectSwingUI;
    /**
     * Working copy of the choice while the print-view dialog is open: seeded from printScope,
     * overwritten by the radio buttons, copied back to printScope only on OK.
     */
    private boolean bPrintAll;
    // 1 = print all, 3 = print visible only
    private int printScope = 3;


    /**
     * Localized prefix resolved once; every error dialog appends a space and then the action name
     * or file path.
     */
    String actionErrorMessage;

    public ActionHandler(final ExtensionObjectSwingUI extensionObjectSwingUI) {
        this.extensionObjectSwingUI = extensionObjectSwingUI;
        this.actionErrorMessage = extensionObjectSwingUI.getSwingResourceProvider().getLabel("ErrorCompletingAction"); // NON-NLS
    }
    
    /**
     * Matching is exact and case-sensitive; a null actionName throws at the first equals.
     * componentId matters only for the print, text-export and updateContainer branches.
     */
    public void handleAction(String actionName, String componentId) {
    
        if (actionName.equals("saveNode") || actionName.equals("storeNode")) {
            handleSaveNode(actionName);
        } else if (actionName.equals("save") || actionName.equals("store") || actionName.equals("saveAs")) {
            // Save, store and saveAs share the node-save path; the action name travels in the
            // callback request, so the extension can still tell them apart.
            handleSaveNode(actionName);
        } else if (actionName.equals("printView")) {
            handlePrintView();
        } else if (actionName.equals("printPreview") || actionName.equals("print")) {
            handlePrint(actionName, componentId);
        } else if (actionName.equals("exportText")) {
            // componentId picks which output is exported; exportConsole reuses the text path with
            // whatever id the caller supplies.
            handleExportText(componentId);
        } else if (actionName.equals("exportConsole")) {
            handleExportText(componentId);
        } else if (actionName.equals("exportHTML")) {
            // Both HTML actions pass a fixed selector instead of the caller's componentId.
            handleExportHTML("HTML");
        } else if (actionName.equals("exportModelViewer")) {
            handleExportHTML("modelViewer");
        } else if (actionName.equals("helpButton")) {
            handleHelpButton();
        } else if (actionName.equals("updateContainer")) {
        	handleUpdateContainer(componentId);
        } else {
            // Normal case
        	UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
            // Any name not matched above is forwarded unchanged; null from invokeUICallback is the
            // failure signal.
            if (extensionObjectSwingUI.invokeUICallback(request) == null) {
                JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " " + request.getActionName());// NON-NLS
            }
        }
    }
    
    private void handleExportHTML(String componentId) {
        // Get localized menu text
        String saveFileDialogHTMLDescription = extensionObjectSwingUI.getSwingResourceProvider().getLabel("SaveFileDialogHTMLDescription");// NON-NLS //$NON-NLS-1$
        String saveFileDialogHTMLSuffix = extensionObjectSwingUI.getSwingResourceProvider().getLabel("SaveFileDialogHTMLSuffix");// NON-NLS //$NON-NLS-1$
        // "HTML" exports the HTMLOutput container as a file; "modelViewer" asks the display panel
        // of that same id for an HTML string.
        if (componentId.equals("HTML")) {
	        String fileSpec = launchSaveFileChooser(saveFileDialogHTMLDescription, new String[]{saveFileDialogHTMLSuffix});
	        if (fileSpec != null) {
	            exportHTMLFile(fileSpec);
	        }
        } else if (componentId.equals("modelViewer")) {
            DisplayPanel displayPanel=extensionObjectSwingUI.getDisplayPanel(componentId);
            // Only a ModelViewerPanel can supply export HTML; any other panel, or none, makes the
            // action do nothing.
            if(null != displayPanel && displayPanel instanceof ModelViewerPanel) {
                ModelViewerPanel modelViewerPanel = (ModelViewerPanel)displayPanel;
                String contents = modelViewerPanel.getExportHTML();
                if(contents!=null && contents.length() > 0) {
        	        // The chooser opens only when there is content; a cancelled chooser gives
        	        // null, which saveTextFile ignores.
        	        String fileSpec = launchSaveFileChooser(saveFileDialogHTMLDescription, new String[]{saveFileDialogHTMLSuffix});
                    saveTextFile(contents, fileSpec);
                }
            }
        }
    }
    
    private void handleExportText(String componentId) {
        // Unknown componentIds yield null, and null or empty text skips the chooser entirely.
        String textData = getTextContainerData(componentId);
        
        if (textData!=null && textData.length() > 0) {

	        // Resource keys for the localized dialog text
	        String saveFileDialogTextDescription = "SaveFileDialogTextDescription";// NON-NLS //$NON-NLS-1$
	        String saveFileDialogTextSuffix = "SaveFileDialogTextSuffix";// NON-NLS //$NON-NLS-1$
	        // Only "pmml" swaps in PMML description and suffix keys; all other ids get the plain
	        // text filter. If the user cancels, fileSpec is null and nothing is written.
	        if (componentId.equals("pmml")) {
	        	saveFileDialogTextDescription = "SaveFileDialogPMMLDescription";// NON-NLS //$NON-NLS-1$
	        	saveFileDialogTextSuffix = "SaveFileDialogPMMLSuffix";// NON-NLS //$NON-NLS-1$
	        }
	        
	        // Get the complete file path to save the file to
	        String fileSpec = launchSaveFileChooser(extensionObjectSwingUI.getSwingResourceProvider().getLabel(saveFileDialogTextDescription), 
	        		new String[]{extensionObjectSwingUI.getSwingResourceProvider().getLabel(saveFileDialogTextSuffix)});    
			// Write it out to the file
			saveTextFile(textData, fileSpec);
        }
    }
    
    /**
     * Picks one printable by priority and sends it to the extension with the saved scope; when
     * nothing qualifies, no request is sent and no message is shown.
     */
    private void handlePrint(String actionName, String componentId) {
		// Send the print action to the server
	    DisplayPanel modelViewerPanel = extensionObjectSwingUI.getDisplayPanel(componentId);
	    DisplayPanel annotationPanel = extensionObjectSwingUI.getSystemDisplayPanel(SystemPanelType.annotation);
	    // Each cast assumes the element under that id, when present, is of the named type;
	    // otherwise a ClassCastException is thrown.
	    ManagedTextOutputArea managedTextOutputAreaConsole=(ManagedTextOutputArea)extensionObjectSwingUI.getManagedUIElement("applierConsoleOutputDisplay");
	    ManagedTextOutputArea managedTextOutputAreaText=(ManagedTextOutputArea)extensionObjectSwingUI.getManagedUIElement("buildTextOutputDisplay");
	    ManagedHTMLOutputArea managedHTMLOutputArea=(ManagedHTMLOutputArea)extensionObjectSwingUI.getManagedUIElement("buildHTMLOutputDisplay");
	    
	    Object printable=null;
	    // Order is priority: if both the annotations panel and the applier console are showing,
	    // the annotations panel is printed.
	    if(null != annotationPanel && annotationPanel instanceof CFAnnotationsPanel && ((CFAnnotationsPanel)annotationPanel).isShowing()) {
			printable=annotationPanel;
	    } else if(null != managedTextOutputAreaConsole && managedTextOutputAreaConsole.isShowing()) {
			printable=managedTextOutputAreaConsole;
	    } else if(null != managedTextOutputAreaText && managedTextOutputAreaText.isShowing()) {
			printable=managedTextOutputAreaText;
	    } else if(null != managedHTMLOutputArea && managedHTMLOutputArea.isShowing()) {
	    	printable=managedHTMLOutputArea;
	    } else if(null != modelViewerPanel && modelViewerPanel instanceof ModelViewerPanel) {
			printable=modelViewerPanel;
	    }
		if(printable!=null) {
		    UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);
		    // printScope is 1 or 3 here, whatever the last confirmed print-view dialog set.
		    request.setProperty("scope", printScope);
		    request.setProperty("printableProvider", printable);
		    // The same chosen object is given under both property names.
		    request.setProperty("printableComp", printable);
			if (null == extensionObjectSwingUI.invokeUICallback(request)) {
	            JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " " + request.getActionName());// NON-NLS
			}
		}
    }
 
	
	/**
	 * Worked case: printScope 3 gives bPrintAll false, so "visible" starts selected; the user
	 * picks "all" and presses OK, and printScope becomes 1. On Cancel, printScope stays 3, and the
	 * next dialog reseeds bPrintAll from it.
	 */
	private void handlePrintView() {
        // Get localized menu text
        bPrintAll = (printScope == 1);
        SwingResourceProvider swingResourceProvider = extensionObjectSwingUI.getSwingResourceProvider();
        String printViewDialog = swingResourceProvider.getLabel("PrintViewDialog");// NON-NLS //$NON-NLS-1$

        // Allow the user to select what of the model results is printed
		final List<Object> focusableComponents = new ArrayList<Object>();
		ControlManager controlManager=null;
		// The dialog gets a control manager only when the UI is a SwingFeatureUI; otherwise null
		// is passed.
		if(extensionObjectSwingUI instanceof SwingFeatureUI){
			controlManager=((SwingFeatureUI)extensionObjectSwingUI).getControlManager();
		}
        // Built after bPrintAll is seeded, so the preselected button reflects the saved scope; the
        // panel also fills focusableComponents, which is handed to the dialog.
        JPanel panel = createPrintViewPanel(focusableComponents);
        int option = AlertOptionPane.showSubDialog(
                extensionObjectSwingUI.getRootComponent(),
                panel,
                printViewDialog,
                AlertOptionType.OK_CANCEL_OPTION,
                extensionObjectSwingUI.getSwingResourceProvider(),
                controlManager,
                null,
                null,
                PrinterHelpPage,
                extensionObjectSwingUI.getExtensionObject().getExtensionID(),
        		focusableComponents); 
		
        // Only OK commits the radio choice; any other result leaves printScope unchanged.
        if (option == JOptionPane.OK_OPTION) {
        	printScope = (bPrintAll ? 1 : 3);
        }
	}  
    
    private void handleSaveNode(String actionName) {
        UICallbackRequest request = extensionObjectSwingUI.newUICallbackRequest(actionName, null);

        String default_name = ""; //$NON-NLS-1$
        // The cast requires the control value to be a String or null. A label "churn" gives
        // default_name "churn.nod"; a null or empty label leaves it "".
        String annotation_label = (String) extensionObjectSwingUI.getControlValue("pasw.annotation_label");
        if (annotation_label != null && annotation_label.length() > 0) {
            default_name = annotation_label + ".nod"; //$NON-NLS-1$
        }
        request.setProperty("default_name", default_name);
        if (extensionObjectSwingUI.invokeUICallback(request) == null) {
            JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " " + request.getActionName());// NON-NLS
        }
    }
    
    private void handleHelpButton() {
    	// Assumes the session's framework UI support is a FrameworkSwingSupport; another type
    	// throws ClassCastException.
    	FrameworkSwingSupport swingSupport = (FrameworkSwingSupport)getUISession().getFrameworkUISupport();
    	swingSupport.helpRequested(extensionObjectSwingUI);
    }
    
    private void exportHTMLFile(String destFileSpec) {
       	Container htmlOutputContainer = extensionObjectSwingUI.getExtensionObject().getContainer("HTMLOutput");// NON-NLS
       	// A missing or empty container writes nothing and shows no message; only a false result
       	// from exportToHTML raises the error dialog.
       	if (htmlOutputContainer != null && !htmlOutputContainer.isEmpty()) {
    	    if(!ManagedModelOutputPanel.exportToHTML(htmlOutputContainer, destFileSpec)) {
                JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " " + "exportHTML");// NON-NLS
    	    }
       	}
    }
    
    /**
     * Writes the text as UTF-8 and replaces any existing file. An IOException is shown to the user
     * with the file's name.
     */
    private void saveTextFile(String textData, String fileSpec) {
        // A null path (cancelled chooser) or null text writes nothing. On failure, the stack trace
        // is printed as well as shown.
        if ((fileSpec != null) && (textData != null)) {
        	// Write it out to the file
			try (FileOutputStream fos = new FileOutputStream(fileSpec)) {
                // Encoding is fixed to UTF-8, so the file does not depend on the platform's
                // default charset.
                fos.write(textData.getBytes("UTF-8")); //$NON-NLS-1$
			} catch (IOException e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(extensionObjectSwingUI.getRootComponent(), actionErrorMessage + " " + fileSpec);// NON-NLS
			}
        }
    }
    
	/**
	 * Two radio buttons in one group, stacked in column 0 and anchored west with zero insets;
	 * their listeners update bPrintAll as the user clicks.
	 */
	private JPanel createPrintViewPanel(final List<Object> focusableComponents){
		SwingResourceProvider resources = extensionObjectSwingUI.getSwingResourceProvider();
		JPanel panel=new JPanel(new GridBagLayout(), true);
		int row=0;
		// What of the models results to print
		DialogButtonGroup group=new DialogButtonGroup();
		JRadioButton printVisibleButton = new JRadioButton(resources.getLabel("PrintViewDialog.visible"));
        Integer mn= resources.getAccessKey("PrintViewDialog.visible");
        // setMnemonic takes an int, so the Integer is unboxed; a null access key would throw
        // NullPointerException.
        printVisibleButton.setMnemonic(mn);
        JRadioButton printAllButton = new JRadioButton(resources.getLabel("PrintViewDialog.all"));
        mn = resources.getAccessKey("PrintViewDialog.all");
        printAllButton.setMnemonic(mn);
	    group.add(printVisibleButton);
	    group.add(printAllButton);
	    printVisibleButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Clicking a radio button fires its listener; the isSelected check lets only the
				// newly selected button write bPrintAll.
				if (((JRadioButton) ae.getSource()).isSelected()) {
                    bPrintAll = false;
	            }
			}
	    });
	    printAllButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (((JRadioButton) ae.getSource()).isSelected()) {
                    bPrintAll = true;
	            }
			}
	    });
	    // setSelected does not fire ActionListeners, so the initial selection leaves bPrintAll as
	    // seeded.
	    if (bPrintAll) {
	    	printAllButton.setSelected(true);
	    } else {
	    	printVisibleButton.setSelected(true);
	    }
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		Insets insets = new Insets(0, 0, 0, 0);
		// The group, not the individual buttons, is registered for focus handling.
		focusableComponents.add(group);
        // row++ is post-increment: the visible button lands in row 0, and the all button in row 1.
        DialogUtil.addUsingGBL(panel, printVisibleButton, gbc, 0, row++, 1, 1, GridBagConstraints.WEST, insets);
        DialogUtil.addUsingGBL(panel, printAllButton, gbc, 0, row, 1, 1, GridBagConstraints.WEST, insets);
        
        return panel;
	}

	
    /**
     * Returns the chosen absolute path, or null when the user cancels or the callback fails;
     * callers treat null as "write nothing".
     */
    public String launchSaveFileChooser(String saveFileDescription, String[] saveFileSuffix) {
        String savePath = null;

        if (useApplicationFileChoosers()) {
        	FileSystemChooserRequest request= new FileSystemChooserRequest(extensionObjectSwingUI.getRootComponent(), getSaveDialogTitle(), extensionObjectSwingUI.getExtensionObject() );
            request.addFileFilter(saveFileDescription, saveFileSuffix);
	        FileSystemChooserResponse response = new FileSystemChooserResponse();
	        configureSaveChooserCallback(request);
	        // false from handleCallback leaves savePath null.
	        boolean success = getUISession().handleCallback(request, response);
	        if (success) {
	            savePath = response.getSelectedPath();
	        }
        } else {
            int returnValue;
            JFileChooser chooser = new JFileChooser();
            configureSaveFileChooser(chooser);
            // Any result other than APPROVE_OPTION, such as cancel or error, leaves savePath null.
            returnValue = chooser.showDialog(extensionObjectSwingUI.getRootComponent(), getApproveButtonText());
            if (returnValue == JFileChooser.APPROVE_OPTION) {
                savePath = chooser.getSelectedFile().getAbsolutePath();
            }
        }
        return savePath;
    }

    private void configureSaveFileChooser(JFileChooser fileChooser) {
        fileChooser.setDialogTitle(getSaveDialogTitle());
        // Resetting leaves only the accept-all filter in this chooser.
        fileChooser.resetChoosableFileFilters();
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
    }

    private void configureSaveChooserCallback(FileSystemChooserRequest request) {
        request.setServerChooser(false);
        request.setOpenChooser(false);
        request.setApproveButtonText(getApproveButtonText());
        // Index 0 selects the single filter added in launchSaveFileChooser; the file name is
        // pre-filled from the model viewer, or "" when there is none.
        request.setDefaultFilterIndex(0);
        request.setFileName(getDefaultFileName());
    }
    
    private String getSaveDialogTitle() {
        return extensionObjectSwingUI.getSwingResourceProvider().getLabel("SaveFileDialogTitle");// NON-NLS //$NON-NLS-1$
    }

    private String getApproveButtonText() {
        return extensionObjectSwingUI.getSwingResourceProvider().getLabel("SaveFileDialogApproveText");// NON-NLS //$NON-NLS-1$
    }
    
    private boolean useApplicationFileChoosers() {
        // Application-wide setting that selects the application's file choosers over a plain JFileChooser
    	Properties properties = ((FrameworkApplicationSupportImpl)getUISession().getApplication().getFrameworkApplicationSupport()).getApplicationProperties();
        Object property = properties.getProperty("useApplicationFileSystemChoosers");
        // Only Boolean.TRUE enables the application choosers; a missing property, Boolean.FALSE or
        // the string "true" all fall back to JFileChooser.
        return (property instanceof Boolean && property.equals(Boolean.TRUE));
    }

	private UISession getUISession() {
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}
	
	/**
	 * Handles only apply and menuSelected events; all other types are ignored.
	 */
	public void onSwingUIEvent(SwingUIEvent event) {
	    // Forward apply events to all display panels
		if (event.getEventType() == SwingUIEvent.EventType.apply) {
		    if(extensionObjectSwingUI instanceof SwingFeatureUI){
			    // Every DisplayPanel among the control manager's elements gets the apply event;
			    // other elements and non-SwingFeatureUI hosts are skipped.
			    Iterator<String> it = ((SwingFeatureUI) extensionObjectSwingUI).getControlManager().getUIElementIDs();
	            while (it.hasNext()) {
	            	UIElement comp = ((SwingFeatureUI) extensionObjectSwingUI).getControlManager().getUIElement(it.next());
	                if (comp instanceof DisplayPanel) {
	                    ((DisplayPanel) comp).onSwingUIEvent(event);
	                }
	            }
		    }
		} else if (event.getEventType() == SwingUIEvent.EventType.menuSelected) {
            // If MenuEvent, enable/disable menu items depending on context
            Object eventData = event.getEventData();
            if (eventData instanceof MenuEvent) {
                MenuEvent menuEvent = (MenuEvent)eventData;
                Object source = menuEvent.getSource();
                if (source instanceof ToolMenu) {
                    ToolMenu menu = (ToolMenu)source;
                    // Null entries are skipped, and items whose action is not an ExtensionAction,
                    // or whose ID is not listed below, keep their current state.
                    for (int i = 0; i < menu.getItemCount(); i++) {
                        JMenuItem item = menu.getItem(i);
                        if (item != null) {
                            if (item.getAction() instanceof ExtensionAction) {
                                ExtensionAction action = (ExtensionAction)item.getAction();
                                if (action.getActionDescriptor().getID().equals("selectNode")) { // NON-NLS
                                    item.setEnabled(isSelectNode());
                                } else if (action.getActionDescriptor().getID().equals("exportText")) { // NON-NLS
                                    // Each check reads the same panel data the export would write,
                                    // so an item is enabled only when the export would produce a
                                    // non-empty file.
                                    item.setEnabled(isExportText("text")); // NON-NLS //
                                } else if (action.getActionDescriptor().getID().equals("exportConsole")) { // NON-NLS
                                    item.setEnabled(isExportText("applier_console")); // NON-NLS //
                                } else if (action.getActionDescriptor().getID().equals("exportPMML")) { // NON-NLS
                                    item.setEnabled(isExportText("pmml")); // NON-NLS //
                                } else if (action.getActionDescriptor().getID().equals("exportHTML")) { // NON-NLS
                                    item.setEnabled(isExportHTML()); // NON-NLS //
                                }
                            }
                        }
                    }
                }                
            }            
        }		
	}	
    
    /**
     * Maps the four known ids to a managed panel and a container inside it, e.g. "console" maps to
     * managed_console_output_panel and ConsoleOutput. Unknown ids and missing panels return null,
     * and the panel cast assumes ManagedOutputPanel.
     */
    private String getTextContainerData(String componentId) {
    	String panelId=null;
    	String containerId=null;
    	if(componentId.equals("text")) {
    		panelId="managed_text_output_panel";
    		containerId="TextOutput";// NON-NLS
    	} else if(componentId.equals("console")) {
    		panelId="managed_console_output_panel";
    		containerId="ConsoleOutput";// NON-NLS
    	} else if(componentId.equals("applier_console")) {
    		panelId="managed_applier_console_output_panel";
    		containerId="ApplierConsoleOutput";// NON-NLS
    	} else if(componentId.equals("pmml")) {
    		panelId="managed_model_output_panel";
    		containerId="PMML";// NON-NLS
    	}
    	String retVal=null;
    	if(panelId!=null && containerId!=null) {
    		ManagedOutputPanel managedOutputPanel=(ManagedOutputPanel)extensionObjectSwingUI.getManagedPanel(panelId);
    		if(managedOutputPanel!=null) {
    			retVal=managedOutputPanel.getTextContainerData(containerId);
    		}
    	}
    	return retVal;
    }
    
    private boolean isExportText(String componentId) {
    	boolean retVal=false;
    	String textData=getTextContainerData(componentId);
    	if(textData!=null) {
    		// True only for non-null, non-empty text.
    		retVal = textData.length() != 0;
    	}
    	return retVal;
    }
    
    private boolean isExportHTML() {
    	boolean retVal = false;
       	Container htmlOutputContainer = extensionObjectSwingUI.getExtensionObject().getContainer("HTMLOutput");// NON-NLS
       	// Uses the same non-null, non-empty test that exportHTMLFile applies before writing.
       	if(htmlOutputContainer!=null) {
       		retVal=!htmlOutputContainer.isEmpty();
       	}
    	return retVal;
    }    

    private boolean isSelectNode() {
    	boolean retVal = false;
    	// Returns false when no model viewer panel exists; otherwise true if either expression is
    	// non-null.
    	ModelViewerPanel modelViewerPanel = getModelViewerPanel();
    	if (modelViewerPanel!=null) {
            // Check expression type 1 first, then fall back to type 2
            int nodeID = 1;
            String nodeSelected = modelViewerPanel.getExpression(nodeID);
            if(nodeSelected == null) {
                nodeID = 2;
                nodeSelected = modelViewerPanel.getExpression(nodeID);
            }
	    	retVal = nodeSelected != null;
    	}
    	return retVal;
    }
    
    /**
     * Returns the first ModelViewerPanel in the control manager's iteration order, or null when
     * the UI is not a SwingFeatureUI or holds none.
     */
    private ModelViewerPanel getModelViewerPanel() {
    	ModelViewerPanel retVal = null;
    	if(extensionObjectSwingUI instanceof SwingFeatureUI){
		    Iterator<String> it = ((SwingFeatureUI) extensionObjectSwingUI).getControlManager().getUIElementIDs();
            while (it.hasNext()) {
            	UIElement comp = ((SwingFeatureUI) extensionObjectSwingUI).getControlManager().getUIElement(it.next());
                if (comp instanceof ModelViewerPanel) {
                    retVal = (ModelViewerPanel)comp;
                    break;
                }
            }
	    }
    	return retVal;
    }
    
    private String getDefaultFileName() {
    	// "" when no model viewer panel exists; otherwise the panel decides the name.
    	String retVal = "";
    	ModelViewerPanel modelViewerPanel = getModelViewerPanel();
    	if (modelViewerPanel!=null) {
    		retVal = modelViewerPanel.getDefaultFileName();
    	}
    	return retVal;
    }
    
    private void handleUpdateContainer(String containerId){
    	// The null check comes first because a switch on a null String throws
    	// NullPointerException.
    	if (containerId == null)
    		return;
    	
    	String managedPanelId = "";
    	
    	switch (containerId){
    	case "ConsoleOutput":
    		managedPanelId = "managed_console_output_panel";
    		break;
    	case "ApplierConsoleOutput":
    		managedPanelId = "r_console_output_panel";
    		break;
    	// For example, "out" refreshes python_out_panel, and any id not listed returns without
    	// action.
    	case "out":
    		managedPanelId = "python_out_panel";
    		break;
    	case "err":
    		managedPanelId = "python_err_panel";
    		break;
    	default: 
    		return;
    	}
    	
    	ManagedOutputPanel managedOutputPanel=(ManagedOutputPanel)extensionObjectSwingUI.getManagedPanel(managedPanelId);
    	if(managedOutputPanel != null){
    		// The container id is passed on, so the panel knows which container to re-read.
    		managedOutputPanel.updateConsoleOutputControl(containerId);
    	}
    }

	/**
	 * Help page id handed to the print-view dialog.
	 */
	private static final String PrinterHelpPage =
			"[nativeHelp]print_view";// NON-NLS
}
