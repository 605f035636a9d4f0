/*
 * Process-node peer that supplies the node's output data model: it compares the incoming field
 * list with a copy saved in rinteractor.input_datamodel, and only when that differs or no output
 * is cached does it run the interactor request and store the response in
 * rinteractor.output_datamodel. The cached output XML is then parsed by the base class into
 * field-add operations. On a failed request the saved input copy is emptied, so the next call
 * treats the input as changed and asks again.
 */
package com.obvezo.extension.rstats.peer;

import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.rstats.helpers.ErrorHelper;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * R Process extension object peer handles changes to properties and sending out changed metadata.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class RStatsProcessPeer extends RStatsExtensionObjPeer implements ExtensionObjectPeer, OutputDataModelProvider,
        InteractorListener, PropertySetListener{


	public List<DataModelOperation> getDataModelOperations(DataModel dataModel, com.obvezo.framework.common.core.Properties transientProps) throws PaswDataModelException {
		// An empty list is returned when the input model cannot be converted, or when there are no
		// input fields and no cached output.
		List<DataModelOperation> responses = new ArrayList<DataModelOperation>();

		//When a process node, get and store a copy of the metadata at the input of the node
		Document doc;
		Element element = getMetaDataXML(dataModel);
		if(element == null)
			return responses;
		doc = parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+INPUT_DATAMODEL).toString());
			boolean changed = false;
			// A missing or unparsable saved copy counts as a change; for example, after a failed
			// request empties the copy, parseDataModel returns null and the request runs again.
			if(doc == null || doc.getDocumentElement() == null || !dataModelEquals(element, doc.getDocumentElement())){	
			extensionObject.setProperty(RINTERACTOR+"."+INPUT_DATAMODEL, toDataModelString(element));  
			changed = true;
		}
		// A request runs only for a non-empty input and when the output was cleared (for instance
		// by a syntax change in propertySetChanged) or the input changed; otherwise the cached
		// output is reused.
		if(dataModel.getFieldCount() != 0 && (extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length() == 0 || changed)){
			try {
	        	errorMessage = null;
	        	interactor = ((Feature)extensionObject).newInteractor(RINTERACTOR, this);
	    	    if (interactor != null) {
	    	        interactor.initInteractor();
	    	        // Only the model applier and process labels copy their syntax here; it is set
	    	        // after initInteractor but before the interactor properties are taken, so the
	    	        // request carries it.
	    	        if(extensionObject.getDisplayLabel().equals(RMODELAPPLIER)){
	    	        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rbuilder.score_syntax"));
	    	        } else if(extensionObject.getDisplayLabel().equals(RPROCESS)) {
	    	        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rprocess.syntax"));
	    	        }	    	        	    	        
	    	        com.obvezo.framework.common.core.Properties interactorProperties = interactor.getInteractorProperties(extensionObject.getProperties());

	    	        byte[] responseBytes = interactor.request("getDataModel", interactorProperties, toDataModelString(element).getBytes("UTF-8"));
	    			// Same wait as in the base class: up to five sleeps of sleepTime while no
	    			// event has set errorMessage, then the unknown-error message if none arrived.
	    			if(responseBytes == null || responseBytes.length == 0){
	    				int count = 0;
	    				while(count < 5 && errorMessage == null) {
	    				 	try {
	    						Thread.sleep(sleepTime);
	    					} catch (InterruptedException e1) {
	    						break;
	    					}
	    			       	count++;
	    			 		}
	    	        	if(errorMessage == null)
	    	        		errorMessage = ErrorHelper.getBundleMessage(getModuleResourceProvider(), R_UNKNOW_ERROR);
	    	        	throw new PaswDataModelException(errorMessage);
	    	        }
	    	       	String response = new String(responseBytes, "UTF-8");
	    			extensionObject.setProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL, response); 			
	    			
	    	        interactor.disposeInteractor();
	    	        interactor = null;
	    	    }
	    	} catch (PaswDataModelException pde){
	    		// The saved input copy is cleared, so the next call asks again.
	    		extensionObject.setProperty(RINTERACTOR+"."+INPUT_DATAMODEL, "");
	    		throw pde;
	    	} catch (Exception e){
	    		extensionObject.setProperty(RINTERACTOR+"."+INPUT_DATAMODEL, "");
	    		throw new PaswDataModelException(e.toString(), e);
	        } finally {
	        	disposeFailedInteractor();
	        }
	        
	        // Runs only after a successful request, since both catch blocks rethrow.
	        if(extensionObject.getDisplayLabel().equals(RMODELAPPLIER)){
	        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rbuilder.score_syntax"));
	        } else if(extensionObject.getDisplayLabel().equals(RPROCESS)) {
	        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rprocess.syntax"));
	        }   
			// Parsed from the stored property, so the operations reflect exactly what was saved.
			parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(), responses);
		} else if(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length() != 0) {
			parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(), responses);			
		}
		return responses;
	}
	
	/**
	 * Compares Field elements by position, so the same fields in a new order count as different;
	 * display labels are not compared, so a label-only change does not trigger a new request.
	 */
	private boolean dataModelEquals(Element element, Element savedElement) {
		String name1, name2, storage1, storage2, measure1, measure2, role1, role2;	
		 NodeList nl1, nl2;
		 Element e1, e2;
		 nl1 =  element.getElementsByTagName(FIELD_TAG);
		 nl2 =  savedElement.getElementsByTagName(FIELD_TAG);
		 // Different field counts differ at once, for example three saved fields against four
		 // input fields.
		 if(nl1.getLength() != nl2.getLength())
			 return false;
		for (int i=0; i<nl1.getLength(); i++) {
			e1 =  (Element)nl1.item(i);
			e2 =  (Element)nl2.item(i);
	
			name1 = e1.getAttribute(NAME_TAG);
			name2 = e2.getAttribute(NAME_TAG);
			if(name1 == null || name2 == null || !name1.equals(name2)){
				return false;
			}
			
			storage1 = e1.getAttribute(STORAGE_TAG);
			storage2 = e2.getAttribute(STORAGE_TAG);
			if(storage1 == null || storage2 == null || !storage1.equals(storage2)){
				return false;
			}
			
			measure1 = e1.getAttribute(MEASURE_TAG);
			measure2 = e2.getAttribute(MEASURE_TAG);
			if(measure1 == null || measure2 == null || !measure1.equals(measure2)){
				return false;
			}
	
			role1 = e1.getAttribute(ROLE_TAG);
			role2 = e2.getAttribute(ROLE_TAG);
			if(role1 == null || role2 == null || !role1.equals(role2)){
				return false;
			}
	
		}
	
		return true;
	}
}
