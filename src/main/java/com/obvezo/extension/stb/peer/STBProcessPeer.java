/*
 * Works out the output fields for the derive node from the input data model and the node's
 * settings, and returns them as add-field or remove-field operations. initExtensionObject stores
 * the extension object, getDataModelOperations reads every setting from it by "derive_stb.<name>"
 * keys, and disposeExtensionObject clears it again, so the operations can only be built between
 * those two calls. The event-listener methods have empty bodies.
 */
package com.obvezo.extension.stb.peer;

import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.datamodel.RemoveFieldImpl;
import com.obvezo.core.extension.runtime.DataModelXML;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The execution portion of the extension.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Labs\r\n\r\nNorthwind Products: Modeler Common\r\n\r\n\u00a9 Copyright Northwind Labs 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Northwind Labs.\r\n\r\n")
public class STBProcessPeer implements ExtensionObjectPeer, OutputDataModelProvider, InteractorListener, PropertySetListener {

	private ExtensionObject extensionObject;
	
	private	static String			STB			= "stb";
	private static String			STB_INTERACTOR	= STB + "interactor";

	// property sets
	private static String STB_DERIVE = "derive_stb";
    /**
     * The names below are property names inside the "derive_stb" property set; each is read as
     * STB_DERIVE + "." + name, for example "derive_stb.stbmode".
     */
    private static String STB_MODE	= "stbmode";
	private static String ID_FIELD	= "id_field";
	
	/**
	 * Two separate lists of density field names, one per mode; only the one that matches the
	 * chosen mode is turned into new fields.
	 */
	private static String INDIVIDUAL_DENSITIES		= "individual_geohash_densities";
	private static String HANGOUT_DENSITIES	= "hangouts_geohash_densities";

	/**
	 * Text added to each new field name, and whether it goes before or after the name; used in
	 * IndividualRecords mode only.
	 */
	private static String FIELDNAME_EXTENSION = "fieldname_extension";
	private static String FIELDNAME_EXTENSION_TYPE = "fieldname_extension_type";
	
	/**
	 * Turns a missing list property into an empty list so the density loop simply runs zero times;
	 * the empty list is one shared static instance, so callers must not add to it.
	 */
	private List<String> getNonNullStringList(List<String> property)
	{
		if(property == null)
		{
			return EMPTY_STRING_LIST;
		}
		return property;
	}
	
	
	private static List<String> EMPTY_STRING_LIST = new ArrayList<String>();

	/**
	 * Turns a missing text property into "", so the id-field lookup and the extension length test
	 * work without null checks.
	 */
	private String getNonNullString(String property)
	{
		if(property == null)
		{
			return EMPTY_STRING;
		}
		return property;
	}

    private static String EMPTY_STRING = "";
	
	// Fields for Derive STB Node		
    private static final String STB_MODE_HANGOUTS			= "Hangouts";
    /**
     * Compared with the CFEnum label of the mode property; a label that matches neither constant
     * takes the individual densities but gets no name extension.
     */
    private static final String STB_MODE_INDIVIDUAL_RECORDS	= "IndividualRecords";
    /**
     * Any other extension-type label counts as a prefix.
     */
    private static final String FIELDNAME_EXTENSION_TYPE_SUFFIX = "Suffix";

	/**
	 * Builds the operations in two steps: first the carried-over input fields, then one new string
	 * field per chosen density name.
	 */
	public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) 
	{
		List<DataModelOperation> operations = new ArrayList<DataModelOperation>();
		   
		// With zero input fields the else branch's loop never runs, so an empty operation list is
		// returned.
		if(inputDataModel.getFieldCount() > 0)
		{
			// The mode is read as a CFEnum and compared by its label, not by identity.
			CFEnum stbMode = (CFEnum)this.extensionObject.getProperty(STB_DERIVE + "." + STB_MODE);			
			String idField = getNonNullString((String)this.extensionObject.getProperty(STB_DERIVE + "." + ID_FIELD));
			List<String> hangoutsDensities = getNonNullStringList((List<String>)this.extensionObject.getProperty(STB_DERIVE + "." + HANGOUT_DENSITIES));
			List<String> individualDensities = getNonNullStringList((List<String>)this.extensionObject.getProperty(STB_DERIVE + "." + INDIVIDUAL_DENSITIES));			   			

			String fieldNameExtension = getNonNullString((String)this.extensionObject.getProperty(STB_DERIVE + "." + FIELDNAME_EXTENSION));
			CFEnum fieldNameExtensionType = (CFEnum)this.extensionObject.getProperty(STB_DERIVE + "." + FIELDNAME_EXTENSION_TYPE);
			
			List<String> densities = new ArrayList<String>();		   
			// Hangouts mode uses the hangout density list; every other label uses the individual
			// list.
			if(STB_MODE_HANGOUTS.equals(stbMode.getLabel()))
				densities = hangoutsDensities;		   		   		    		    
			else
				densities = individualDensities;

            // In Hangouts mode only the id field is carried over, and only if the input has it; a
            // missing or empty id setting adds nothing here.
            if (STB_MODE_HANGOUTS.equals(stbMode.getLabel()))
            {
                if (inputDataModel.containsField(idField))
                    operations.add(new AddFieldImpl (idField, inputDataModel.getField(idField)));
            }
            else
            {    
                // add all the fields which were present in the input data model. All those will be part of the output data model.
                for (int i = 0; i < inputDataModel.getFieldCount(); i ++)
                {						    
                    // Each input field is added again under its own name with its existing
                    // definition, in input order.
                    String fieldName = inputDataModel.getFieldName(i);
                    operations.add(new AddFieldImpl (fieldName, inputDataModel.getField(fieldName)));
                }
            }
			
			// add all the new fields as defined by the Density settings.
			for(String density : densities)
			{				
				// add the STB to the field name.
				String stb_name = density;
				// Example: density "A", extension "_x", type "Suffix" gives "A_x"; any other type
				// gives "_xA". An empty extension leaves "A" as is.
				if(fieldNameExtension.length() > 0 && STB_MODE_INDIVIDUAL_RECORDS.equals(stbMode.getLabel()))
				{
					if(FIELDNAME_EXTENSION_TYPE_SUFFIX.equals(fieldNameExtensionType.getLabel()))
						stb_name = stb_name + fieldNameExtension;
					else
						stb_name = fieldNameExtension + stb_name;
				}
				
				// Every new density field gets the same definition: string storage, discrete
				// measurement, input role.
				FieldBase fieldBase = new FieldBase();
				fieldBase.setStorageType(StorageType.string);
				fieldBase.setMeasurementType(MeasurementType.discrete);
				fieldBase.setRoleType(RoleType.input);										    
				operations.add(new AddFieldImpl (stb_name, fieldBase));
			}	
		}
        else
        {
            // The loop runs up to getFieldCount(), which is zero on this branch.
            for (int i = 0; i < inputDataModel.getFieldCount(); i ++)
            {						    
                operations.add(new RemoveFieldImpl (inputDataModel.getFieldName(i)));
            }
        }

		// The list is a new ArrayList on each call, so the caller owns it.
		return operations;
	}

	
	/**
	 * Releases the extension object reference held by the peer.
	 */
	public void disposeExtensionObject() 
	{
		this.extensionObject = null;
	}

	
	/**
	 * Initializes the process peer, saving the extension object reference for later use.
	 */
	public void initExtensionObject(ExtensionObject object, Properties properties, ExtensionObjectContext context) 
	{
		this.extensionObject = object;
	}

	
	/**
	 * Responds to widget changes. Currently not used by this node.
	 */
	public void onExtensionObjectEvent(ExtensionObjectEvent event) {}
	
	
	/**
	 * Responds to propertyset changes. Currently not used by the node.
	 */
	public void propertySetChanged(PropertySetEvent event) 						{}
	
	
	/**
	 * Responds to interactor events. Currently not used by the node.
	 */
	public void onInteractorEvent(InteractorEvent event) {}
	
	
    // Get the data model metadata as an XML string
    private String getMetaDataXML(DataModel dataModel)
	{
		// Serializes the data model through DataModelXML and decodes the bytes as UTF-8.
		try
		{
	         	Element item = DataModelXML.getDataModelXML(dataModel, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataModelXML.getInstance().writeDocument(out, item);
			return out.toString("UTF-8");
		}
		catch(Exception e)
		{
			// Any failure while building or writing the XML gives an empty string instead of an
			// exception.
			return "";
		}	
	}
}
