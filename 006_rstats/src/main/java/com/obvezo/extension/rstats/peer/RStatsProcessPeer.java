package com.obvezo.extension.rstats.peer;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ModuleDescriptor;
import com.obvezo.core.extension.runtime.DataModelXML;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.rstats.helpers.ErrorHelper;
import com.obvezo.extension.rstats.util.Copyright;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.data.FieldBase;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Copyright
("\r\n\r\n" +
 "Licensed Materials - Property of Example Corp\r\n\r\n" +
 "Example Corp SPSS Products: Modeler Common\r\n\r\n" +
 "© Copyright Example Corp. 2012\r\n\r\n" +
 "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
 "Schedule Contract with Example Corp.\r\n\r\n")

public class RStatsProcessPeer implements ExtensionObjectPeer,  OutputDataModelProvider, InteractorListener, PropertySetListener {

	private ExtensionObject extensionObject;
	// Name of property for the Interactor
	private static final String RINTERACTOR = "rinteractor";
	// Name of property for the builder node
	private static final String RBUILDER = "rbuilder";
	// Name of property for the applier node
	private static final String RAPPLIER = "rapplier";
	// Name of property for the output node
	private static final String ROUTPUT = "routput";
	// Name of property for the model applier node
	private static final String RMODELAPPLIER= "rmodel";
	// Name of property for the process node
	private static final String RPROCESS= "rprocess";
	// Name of property for user syntax 
	private static final String SYNTAX= "syntax";
	// Name of property for model builder scoring text
	private static final String SCORE_SYNTAX = "score_syntax";
	// Name of property for the output data model
	private static final String OUTPUT_DATAMODEL = "output_datamodel";
	// Name of property for input data model
	private static final String INPUT_DATAMODEL = "input_datamodel";
	// Values used to set the output properties according to the selected output mode
	private static final String OUTPUT_MODE = "output_mode";
	private static final String FILE_MODE = "File";
	
	private static final String OUTPUT_TYPE= "output_type";
	private static final String GRAPH_TYPE = "Graph";
	private static final String TEXT_TYPE = "Text";
	
	// Output file type property
	private static final String OUTPUT_FILE_TYPE= "output_file_type";
	// Graph output type property
	private static final String GRAPH_OUTPUT_TYPE= "graph_output_file_type";
	// Text output type property 
	private static final String TEXT_OUTPUT_TYPE= "text_output_file_type";

	// Output container property
	private static final String OUTPUT_CONTAINER_ID = "output_container_id";
	// Property used by the content viewer
	private static final String OUTPUT_CONTAINER_TYPE = "output_container_type";
	
	// Values used by container and content viewer according to the selected output mode
	private static final String OUTPUT_CONTAINER_GRAPH = "HTMLOutput";
	private static final String OUTPUT_CONTAINER_TEXT = "TextOutput";
	private static final String CONTAINER_TYPE_HTML = "html";
	private static final String CONTAINER_TYPE_TEXT = "txt";

	// Tags for getting the data from the output data model
	private static final String FIELD_TAG = "Field";
	private static final String NAME_TAG   = "name";
	private static final String DIS_LABEL_TAG  = "displayLabel";
	private static final String STORAGE_TAG  = "storage";
	private static final String MEASURE_TAG  = "measure";
	private static final String ROLE_TAG  = "role";

	// Resource key of the message used when the interactor reports no error
	private static final String R_UNKNOW_ERROR = "unknownerror";

	// Error message for communication between interactor and this peer
	private String errorMessage;
	// Poll interval in milliseconds while waiting for an interactor error reply.
	private int sleepTime = 100;

	// Interactor for Peer to get data models
	private Interactor interactor ;
	// Resource provider for the error message
	private ResourceProvider moduleResourceProvider;

	/**
	 * Compares the input data model with the stored one and, when it changed or no output data model
	 * is stored, requests the output data model from the interactor. Then calls the
	 * parseDataModel function for creating the Operations "AddField" to change the Extension Object data model
	 * 
	 * <br>@return
	 * List<DataModelOperation\>
	 */
	public List<DataModelOperation> getDataModelOperations(DataModel dataModel,
			Properties properties) throws PaswDataModelException {
		
		final List<DataModelOperation> operations = new ArrayList<DataModelOperation>();

		// Get the input data model and compare with the user setting property
		Element inputDataModel = getMetaDataXML(dataModel);
		// If the input model cannot be converted to XML, no operations are returned and no
		// property is touched.
		if(inputDataModel==null)
			return operations;

		boolean inputDataModelChanged = false;
		// Get the Dom of INPUT_DATAMODEL
		Document doc = parseDataModel(extensionObject.getProperty(RINTERACTOR + "."+INPUT_DATAMODEL).toString());
		
		// If INPUT_DATAMODEL is empty or its Dom root is null, or the to compare there aren't the same
		if (doc == null || doc.getDocumentElement() == null || !dataModelEquals(inputDataModel,doc.getDocumentElement())) {
			// Set new property value for INPUT_DATAMODEL
			extensionObject.setProperty(RINTERACTOR + "."+INPUT_DATAMODEL, toDataModelString(inputDataModel));
			// Set CHANGE FlAG
			inputDataModelChanged = true;
		}
		
		// DataModel不为0
		if(dataModel.getFieldCount()!=0)
		{	
			// Property OUTPUT_DATAMODEL length is 0 or inputDataModelChanged
			// Send a request to interactor to get output data model
			if (extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length() == 0 || inputDataModelChanged)
			{
				// A request is sent only when no output model is stored or the input model
				// changed. propertySetChanged clears the output model on syntax edits, which
				// forces a new request here.
				try {
					// Initialize the interactor
					interactor = ((Feature) extensionObject).newInteractor(RINTERACTOR,this);
					if (interactor != null) {
						interactor.initInteractor();
						
						//set the RINTERACTOR property syntax value according to the extension object display label
						if (extensionObject.getDisplayLabel().equals("rmodel")) {
							// The syntax is copied into the interactor's properties before
							// getInteractorProperties runs, so the request carries the current
							// syntax.
							extensionObject.setProperty(RINTERACTOR + "."
									+ SYNTAX, extensionObject
									.getProperty(RBUILDER + "."
											+ SCORE_SYNTAX));
						} else if (extensionObject.getDisplayLabel()
								.equals("rprocess")) {
							extensionObject.setProperty(RINTERACTOR + "."
									+ SYNTAX, extensionObject
									.getProperty(RPROCESS + "." + SYNTAX));
						}

						// Get properties of interactor
						final Properties componentProps = interactor.getInteractorProperties(extensionObject.getProperties());
						// Send request to interactor
						final byte[] response = interactor.request("getDataModel", componentProps, toDataModelString(inputDataModel).getBytes("UTF-8"));
						// A null or empty reply counts as failure. The error text arrives
						// separately through onInteractorEvent, so the loop below polls
						// errorMessage instead of reading it once.
						if (response == null || response.length == 0) {
							// Wait at most five times sleepTime for an error reply from the interactor
							for (int i = 0; i < 5; i++) {
								// If the errorMessage is still null we sleep, otherwise exit
								if (errorMessage != null)
									break;

								try {
									// The wait lasts at most 5 × sleepTime, which is 500 ms with
									// the default.
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
									// An interrupt ends the wait early, and the fallback message
									// below is used if no error has arrived.
									break;
								}
							}
							
							// Get the unknowerror
							if (errorMessage == null) {
								// If the unknownerror resource is missing too, the exception
								// carries "".
								errorMessage = ErrorHelper.getBundleMessage(getModuleResourceProvider(), R_UNKNOW_ERROR);
							}

							// Set error info -- errorMessage
							throw new PaswDataModelException(errorMessage);
						}
						
							
						// The reply is decoded as UTF-8, the same encoding used for the request
						// body.
						String responseString = new String(response, "UTF-8");
						// 返回的output_datamodel
						extensionObject.setProperty(RINTERACTOR + "."+OUTPUT_DATAMODEL, responseString);
						interactor.disposeInteractor();
						interactor = null;
					}

				} catch (PaswDataModelException dataModelEx) {
					// Rethrown so the framework receives the error message.
					throw dataModelEx;
				} catch (Exception ex) {
					// Other failures are printed and skipped. The output model still stored in the
					// properties, possibly "", is parsed below.
					ex.printStackTrace();
				}

				//set the RINTERACTOR property syntax value according to the extension object display label
				if (extensionObject.getDisplayLabel().equals(RMODELAPPLIER)) {
					extensionObject.setProperty(RINTERACTOR+"."+SYNTAX, extensionObject.getProperty(RBUILDER+"."+SCORE_SYNTAX));
				} else if (extensionObject.getDisplayLabel().equals(RPROCESS)) {
					extensionObject.setProperty(RINTERACTOR + "."+ SYNTAX, extensionObject.getProperty(RPROCESS + "."+ SYNTAX));
				}

				// Create the DataModel Operations (AddField) to change the Extension Object data model
				parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(),operations);
			}
			else if(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length()!=0){
				// Create the DataModel Operations (AddField) to change the Extension Object data model
				parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(),operations);
			}
		}
		else if (extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString().length()!=0)
		{
			// Create the DataModel Operations (AddField) to change the Extension Object data model
			parseDataModel(extensionObject.getProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL).toString(),operations);
		}

		return operations;
	}
	
	/**
	 * Parses the output data model and adds an AddField operation for every Field element
	 * 
	 * @param outputDataModel the output data model as XML string
	 * @param operations the list the operations are added to
	 */
	public void parseDataModel(String outputDataModel, List<DataModelOperation> operations)
	{
		Document  dom = parseDataModel(outputDataModel);
		// An empty or unparsable output model yields no operations.
		if (dom != null) {
			// if the dom != null 
			NodeList fields = dom.getElementsByTagName(FIELD_TAG);
			
			// Treat every one of the Field nodes in the node list
			for (int fieldIndex = 0; fieldIndex < fields.getLength(); fieldIndex++)
			{
				//get the field element and its sub element
				Element element = (Element) fields.item(fieldIndex);

				// Get attribute from Field Tag 
				String fieldName = element.getAttribute(NAME_TAG);
				String fieldLabel = element.getAttribute(DIS_LABEL_TAG);
				String storage = element.getAttribute(STORAGE_TAG);
				String measure = element.getAttribute(MEASURE_TAG);
				String role = element.getAttribute(ROLE_TAG);

				StorageType storageType;

				// get storege type of field
				try {
					// valueOf throws for any unknown name. That includes a missing attribute,
					// which getAttribute returns as "". Storage then defaults to string.
					storageType = StorageType.valueOf(storage);
				} catch (Exception e) {
					storageType = StorageType.string;
				}

				MeasurementType measurement;
				// get Measurement type of field
				try {
					measurement = MeasurementType.valueOf(measure);
				} catch (Exception e) {
					if (storageType == StorageType.unknown) {
					MeasurementType typeless = MeasurementType.typeless;
				}
					
					// The measure fallback depends on storage. For example, storage "string" with
					// no measure gives discrete, and any other storage gives continuous.
					if (storageType == StorageType.string) {
						measurement = MeasurementType.discrete;
					} else
						measurement = MeasurementType.continuous;
				}

				RoleType roleType;
				// get role type of field
				try {
					roleType = RoleType.valueOf(role);
				} catch (Exception e) {
					// An unknown or missing role defaults to input.
					roleType = RoleType.input;
				}
				
				FieldBase fieldBase = new FieldBase();
				fieldBase.setFieldLabel(fieldLabel);
				fieldBase.setStorageType(storageType);
				fieldBase.setMeasurementType(measurement);
				fieldBase.setRoleType(roleType);
				
				// One AddField is added per Field element, in document order, keyed by its name
				// attribute. Duplicate names are added as they appear.
				operations.add(new AddFieldImpl(fieldName, fieldBase));
			}
		}
   }
	
	/**
	 * This function destroy the extensionObject
	 */
	public void disposeExtensionObject() {
		// Set the extension object NULL
		extensionObject = null;
	}
	
	/**
	 * Stores the extension object and registers this peer as its property set listener.
	 */
	public void initExtensionObject(ExtensionObject extObject,Properties properties,ExtensionObjectContext context) {
		// The cast requires the object to be a FeatureImpl, otherwise a ClassCastException is
		// thrown.
		extensionObject = extObject;
		((FeatureImpl) extensionObject).addPropertySetListener(this);
	}

	/**
	 * Extension object events are not handled.
	 * 
	 * @param event
	 */
	public void onExtensionObjectEvent(ExtensionObjectEvent event) {
		
	}

	/**
	 * This function is called when the extension object property set changed. 
	 * When the syntax changed, the output data model is set to the empty string so that
	 * getDataModelOperations requests the updated data model.
	 * For the output node, the output file type and container properties are set.
	 */	
	public void propertySetChanged(PropertySetEvent event) {
		// Property set changed, get the event properties
		Properties properties = event.getProperties();

		if (extensionObject.getExtensionObjectID().equals(RMODELAPPLIER)) {
			// If the scoring syntax changed, clear the output data model
			if ( properties.containsProperty(RBUILDER + "."+ SCORE_SYNTAX)
					&& !properties.containsProperty(RINTERACTOR + "."+ OUTPUT_DATAMODEL)) {
				// Setting "" makes the next getDataModelOperations call request a new output
				// model.
				extensionObject.setProperty(RINTERACTOR + "."+ OUTPUT_DATAMODEL, "");
			}
		} else if (extensionObject.getExtensionObjectID().equals(RPROCESS)) {
			// Check if the SYNTAX property changed
			if (properties.containsProperty(RPROCESS + "."+ SYNTAX)
					&& !properties.containsProperty(RINTERACTOR + "."+ OUTPUT_DATAMODEL)) {
				extensionObject.setProperty(RINTERACTOR + "."+ OUTPUT_DATAMODEL, "");
			}
		} 
		else if (extensionObject.getExtensionObjectID().equals(ROUTPUT)) {
			// Check if the properties are important for output 
			// and if so set the needed output properties for content creator and content viewer
			if (properties.containsProperty(OUTPUT_MODE)) {
				// Only File mode updates the output properties. Other modes leave them as they
				// are.
				if (extensionObject.getProperty(OUTPUT_MODE).toString().equals(FILE_MODE)) {
					if (extensionObject.getProperty(OUTPUT_TYPE).toString().equals(GRAPH_TYPE)) {
						extensionObject.setProperty(OUTPUT_FILE_TYPE,extensionObject.getProperty(GRAPH_OUTPUT_TYPE));
						extensionObject.setProperty(OUTPUT_CONTAINER_ID,OUTPUT_CONTAINER_GRAPH);
						extensionObject.setProperty(OUTPUT_CONTAINER_TYPE,CONTAINER_TYPE_HTML);
					} else if (extensionObject.getProperty(OUTPUT_TYPE).toString().equals(TEXT_TYPE)) {
						extensionObject.setProperty(OUTPUT_FILE_TYPE,extensionObject.getProperty(TEXT_OUTPUT_TYPE));
						extensionObject.setProperty(OUTPUT_CONTAINER_ID,OUTPUT_CONTAINER_TEXT);
						extensionObject.setProperty(OUTPUT_CONTAINER_TYPE,CONTAINER_TYPE_TEXT);
					}
				}
			} else if (properties.containsProperty(OUTPUT_TYPE)) {
				// Here the type is read from the event, while the File mode branch reads it from
				// the object.
				if(properties.getProperty(OUTPUT_TYPE).toString().equals(GRAPH_TYPE)){
					extensionObject.setProperty(OUTPUT_FILE_TYPE,extensionObject.getProperty(GRAPH_OUTPUT_TYPE));
					extensionObject.setProperty(OUTPUT_CONTAINER_ID,OUTPUT_CONTAINER_GRAPH);
					extensionObject.setProperty(OUTPUT_CONTAINER_TYPE,CONTAINER_TYPE_HTML);
				}
				else if(properties.getProperty(OUTPUT_TYPE).toString().equals(TEXT_TYPE))
				{
					extensionObject.setProperty(OUTPUT_FILE_TYPE,extensionObject.getProperty(TEXT_OUTPUT_TYPE));
					extensionObject.setProperty(OUTPUT_CONTAINER_ID,OUTPUT_CONTAINER_TEXT);
					extensionObject.setProperty(OUTPUT_CONTAINER_TYPE,CONTAINER_TYPE_TEXT);
				}	
			} else if (properties.containsProperty(GRAPH_OUTPUT_TYPE)) {
				// A new graph file type is applied whatever output type is currently selected. The
				// same holds for the text branch below.
				extensionObject.setProperty(OUTPUT_FILE_TYPE,properties.getProperty(GRAPH_OUTPUT_TYPE));
			} else if (properties.containsProperty(TEXT_OUTPUT_TYPE)) {
				extensionObject.setProperty(OUTPUT_FILE_TYPE,properties.getProperty(TEXT_OUTPUT_TYPE));
			}
		}
	}
	

	/**
	 * This function converts the error reply of the interactor into a readable error message
	 * and stores it in errorMessage.
	 */
	public void onInteractorEvent(final InteractorEvent event) {
		try {
	         // On a decoding or lookup failure, errorMessage becomes null. The waiting loop then
	         // falls back to the unknownerror message.
	         String replyContent = new String ( event.getMessage(),"UTF-8");
	         // Set error info to errorMessage
	         errorMessage = ErrorHelper.getErrorMessage( getModuleResourceProvider(), replyContent);
      } catch (Exception e) {
	         errorMessage = null;
	      }
	}

	/**
	 * 
	 * <br>
	 * @return <br>
	 * ResourceProvider<br>
	 * 获取用于error message的ResourceProvider<br>
	 *
	 */
	private ResourceProvider getModuleResourceProvider() {
		// Created on first use and kept for the life of the peer.
		if (moduleResourceProvider == null)
			moduleResourceProvider = getModuleDescriptor()
			.newResourceProvider(getFeature().getSession());
	
		return moduleResourceProvider;
	}

	/**
	 * 
	 * <br>
	 * @return <br>
	 * ModuleDescriptor<br>
	 * 得到ModuleDescriptor<br>
	 *
	 */
	private ModuleDescriptor getModuleDescriptor() {
		FrameworkApplicationSupportImpl fw = (FrameworkApplicationSupportImpl) getFeature()	.getSession().getApplication().getFrameworkApplicationSupport();
		// Needs interactor to be non-null, because the module id is taken from it.
		return fw.getExtensionManager().getModuleDescriptor(interactor.getModuleID());
	}
	
	/**
	 * 
	 * <br>
	 * @return<br>
	 * Feature<br>
	 * 得到Extension Object的feature<br>
	 *
	 */
	private Feature getFeature()
	{
		return (Feature) extensionObject;
	}
	
	/**
	 * 
	 * <br>
	 * @param ds
	 * @return
	 * Document<br>
	 * 将ds解析为Dom Document，ds为空或解析失败时返回null<br>
	 *
	 */
	private Document parseDataModel(String ds){
		try
		{
			// An empty string returns null without parsing. A null string throws inside the try
			// and also returns null.
			if (ds.length() <= 0) 
				return null;

			Document dom = null; 
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance(); 
			// Do not resolve external entities or DTDs
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	     	DocumentBuilder bld = f.newDocumentBuilder();
    		InputSource source = new InputSource(new StringReader(ds));
    		dom = bld.parse(source);
			return dom;
		}
		catch(Exception ex)
		{
			return null;
		}
	  
	 	
	}	
	
	/**
	 * 
	 * <br>
	 * @param dataModel
	 * @return
	 * Element<br>
	 * get the datamodel's xml format content<br>
	 *
	 */
	private Element getMetaDataXML(final DataModel dataModel)
	{
		try
		{
			final Element item = DataModelXML.getDataModelXML(dataModel,true);

			return item;
		}
		catch(final Exception ignore)
		{
			return null;
		}
	  
	 	
	}
	
	/**
	 * 
	 * <br>
	 * @param item
	 * @return
	 * String<br>
	 * 将item内的data model 组装成String并返回<br>
	 *
	 */
	private String toDataModelString(final Element item)
	{
		// On failure "" is returned. When stored as the input model, it fails to parse on the next
		// call and so counts as a change.
		String result = "";
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataModelXML.getInstance().writeDocument(out, item);
			result = out.toString("UTF-8");
		} catch (final Exception ignore) {
		}

		return result;
	}

	/**
	 * 
	 * <br>
	 * @param a
	 * @param b
	 * @return
	 * boolean<br>
	 * 逐项比较a，b 的datamodel<br>
	 *
	 */
	private boolean dataModelEquals(final Element a, final Element b) {
		// Only Field elements are compared, and only on name, storage, measure and role. A change
		// in displayLabel alone does not count as a change.
		final NodeList aChilds = a.getElementsByTagName("Field");
		final NodeList bChilds = b.getElementsByTagName("Field");

		// Fields are compared by position, so the same fields in a different order count as
		// different.
		if (aChilds.getLength() != bChilds.getLength())
			return false;

		for (int i = 0; i < aChilds.getLength(); i++) {
			final Element fieldA = (Element) aChilds.item(i);
			final Element fieldB = (Element) bChilds.item(i);

			final String fieldNameA = fieldA.getAttribute(NAME_TAG);
			final String fieldNameB = fieldB.getAttribute(NAME_TAG);
			if (fieldNameA == null || fieldNameB == null
					|| !fieldNameA.equals(fieldNameB))
				return false;

			final String storageA = fieldA.getAttribute(STORAGE_TAG);
			final String storageB = fieldB.getAttribute(STORAGE_TAG);
			if (storageA == null || storageB == null
					|| !storageA.equals(storageB))
				return false;

			final String measureA = fieldA.getAttribute(MEASURE_TAG);
			final String measureB = fieldB.getAttribute(MEASURE_TAG);
			if (measureA == null || measureB == null
					|| !measureA.equals(measureB))
				return false;

			final String roleA = fieldA.getAttribute(ROLE_TAG);
			final String roleB = fieldB.getAttribute(ROLE_TAG);
			if (roleA == null || roleB == null || !roleA.equals(roleB))
				return false;
		}

		return true;
	}
}
