/*
 * Builds the node's Swing UI. initSwingUI creates the ActionHandler, runs the superclass setup,
 * then calls init(), which gets the density choosers for the individual and hangout properties by
 * their property keys. handleAction passes each action name and parameter on to the handler and
 * does not pass the Properties argument.
 */
package com.obvezo.extension.stb.ui.peer;

import com.obvezo.extension.stb.ui.swing.ActionHandler;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.extension.stb.util.DefaultUIPeer;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;

/**
 * Sets up the density choosers and passes the node's UI actions to the action handler.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Labs\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n\u00a9 Copyright Northwind Labs 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Labs.\r\n\r\n")
public class STBUIPeer extends DefaultUIPeer 
{
	/**
	 * User interface extension elements
	 */
	private	GeohashDensityChooser	individualDensityChooser;
    /**
     * The two choosers are the same class; the property key each was created for decides which
     * list it edits.
     */
    private GeohashDensityChooser   hangoutDensityChooser;		
	
	private	ActionHandler actionHandler 	  = null;
    
	@Override
	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext peerContext) 
	{
		actionHandler = new ActionHandler(extensionObjectSwingUI);
		// init() runs after the superclass setup because it looks up controls with
		// initDefaultPropertyControl; each result is cast to GeohashDensityChooser.
		super.initSwingUI(extensionObjectSwingUI, properties, peerContext);
		init();
	}
	
	
	/**
	 * Links the view to the extension objects 
	 */
	protected void init()
	{
		this.individualDensityChooser 	= (GeohashDensityChooser)  initDefaultPropertyControl("derive_stb.individual_geohash_densities");
		this.hangoutDensityChooser 	= (GeohashDensityChooser)  initDefaultPropertyControl("derive_stb.hangouts_geohash_densities");
	}	
	
	/**
	 * Passes actions to the action handler
	 */
	@Override
	public void handleAction(String actionName, String parameter, Properties properties) 
	{
        // Actions that arrive before initSwingUI has run are ignored.
        if(actionHandler != null){
        	actionHandler.handleAction(actionName, parameter);
        }
	}
}
