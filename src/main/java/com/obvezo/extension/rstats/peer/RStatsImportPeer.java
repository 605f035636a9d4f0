/*
 * Supplies the output data model for the rimporter object through the base peer's interactor round
 * trip. getDataModelOperations turns the incoming model into metadata XML, fills
 * rinteractor.output_datamodel through interact when that value is empty, then parses the stored
 * XML into add-field operations. initExtensionObject registers the base listener before it sets
 * the interactor's iterator type, and the base propertySetChanged empties the stored model when
 * rimporter.syntax changes.
 */
package com.obvezo.extension.rstats.peer;

import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class RStatsImportPeer extends RStatsExtensionObjPeer implements ExtensionObjectPeer, OutputDataModelProvider,
        InteractorListener, PropertySetListener {

	/**
	 * Prefixed with rinteractor to form the property name set once during initialization.
	 */
	private static final String ITERATOR_TYPE = "iterator_type";
	
	/**
	 * Returns no operations while rimporter.syntax is unset or empty. Otherwise the interactor is
	 * asked only when the cached output model is empty, and propertySetChanged clears that cache
	 * when the syntax changes. The incoming data model serves only as the request payload.
	 */
	public List<DataModelOperation> getDataModelOperations(DataModel dataModel, com.obvezo.framework.common.core.Properties transientProps) throws PaswDataModelException {
		Element element = getMetaDataXML(dataModel);
		List<DataModelOperation> responses = new ArrayList<DataModelOperation>();
		Object value = extensionObject.getProperty("rimporter.syntax");
		// The value is cast to String, so the property must hold a String whenever it is set.
		if ((value == null)||(((String) value).length() == 0))
		{
			return responses;
		}

		// Calling toString here requires the output model property to be non-null.
		if(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length() == 0){
			// interact throws PaswDataModelException on an empty reply or a failed request, so the
			// parse below runs only once a reply has been stored.
			interact(element);
			parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(), responses);			
		} else if(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length() != 0) {
			parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(), responses);			
		}

		// Stays empty when the stored reply has no Field elements or cannot be parsed.
		return responses;
	}

    public void initExtensionObject(ExtensionObject extObj, com.obvezo.framework.common.core.Properties props, ExtensionObjectContext extObjContext)
    {
    	super.initExtensionObject(extObj, props, extObjContext);
    	
    	// Set after the super call, because that call assigns extensionObject.
    	extensionObject.setProperty(RINTERACTOR+"."+ITERATOR_TYPE, "empty");
    }
}
