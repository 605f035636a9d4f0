/*
 * Shared base for R node peers: it listens to property changes on its extension object, keeps
 * derived properties such as the cached output data model and the output file settings in step,
 * and runs an interactor request that sends the input data model as XML and stores the returned
 * XML as the output data model. initExtensionObject must run first, since it sets the
 * extensionObject field that the other methods read and registers this peer for property events.
 * Interactor events set errorMessage, which the request path polls when a response comes back
 * empty. parseDataModel then turns returned XML into field-add operations, filling in defaults for
 * missing or unknown types.
 */
package com.obvezo.extension.rstats.peer;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.datamodel.AddFieldImpl;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ModuleDescriptor;
import com.obvezo.core.extension.runtime.DataModelXML;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.rstats.helpers.ErrorHelper;
import com.obvezo.extension.stb.util.Copyright;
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
import com.obvezo.framework.common.extension.spi.PaswDataModelException;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base class for the R extension object peers.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Common\r\n\r\n\u00a9 Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public abstract class RStatsExtensionObjPeer implements ExtensionObjectPeer, PropertySetListener, InteractorListener
{
    // Controls for property set.
    protected static final String RINTERACTOR = "rinteractor";

	protected static final String RBUILDER = "rbuilder";

    protected static final String RAPPLIER = "rapplier";

    protected static final String ROUTPUT = "routput";
    
    protected static final String RMODELAPPLIER = "rmodel"; 

	protected static final String RIMPORTER = "rimporter";
	
	protected static final String RPROCESS = "rprocess";

    /**
     * Property keys are built as a control prefix, a dot and one of these suffixes, so RINTERACTOR
     * with OUTPUT_DATAMODEL gives "rinteractor.output_datamodel".
     */
    protected static final String SYNTAX = "syntax";

    protected static final String SCORE_SYNTAX = "score_syntax";

    protected static final String OUTPUT_DATAMODEL = "output_datamodel";
    
    protected static final String INPUT_DATAMODEL = "input_datamodel";

    protected static final String OUTPUT_MODE = "output_mode";
    
    protected static final String FILE_MODE = "File";    
    
    protected static final String OUTPUT_TYPE = "output_type";

    protected static final String GRAPH_TYPE = "Graph";

    protected static final String TEXT_TYPE = "Text";
    
	protected static final String OUTPUT_FILE_TYPE = "output_file_type";
	
    protected static final String GRAPH_OUTPUT_TYPE = "graph_output_file_type";
    
    protected static final String TEXT_OUTPUT_TYPE = "text_output_file_type";    
    
	protected static final String OUTPUT_CONTAINER_ID = "output_container_id";
	
	protected static final String OUTPUT_CONTAINER_TYPE = "output_container_type";
	
    protected static final String OUTPUT_CONTAINER_GRAPH = "HTMLOutput";
    
    protected static final String OUTPUT_CONTAINER_TEXT = "TextOutput";
    
    protected static final String CONTAINER_TYPE_HTML = "html";
    
    protected static final String CONTAINER_TYPE_TEXT = "txt";    

	/**
	 * Element and attribute names read from each Field element of the data model XML, both when
	 * parsing a response and when comparing models.
	 */
	protected static final String FIELD_TAG = "Field";

	protected static final String NAME_TAG = "name";

	protected static final String DIS_LABEL_TAG = "displayLabel";

	protected static final String STORAGE_TAG = "storage";

	protected static final String MEASURE_TAG = "measure";

	protected static final String ROLE_TAG = "role";

	/**
	 * Resource bundle key for the message used when a request returns nothing and no interactor
	 * event supplied an error during the wait.
	 */
	protected static final String R_UNKNOW_ERROR = "unknownerror";
	
	/**
	 * Written by onInteractorEvent and read by the polling loop after an empty response; volatile
	 * makes the write visible to that loop even when the event arrives on another thread.
	 */
	protected volatile String errorMessage;
	
	/**
	 * Milliseconds per poll; with at most five polls, the wait after an empty response is at most
	 * 500 ms at the default.
	 */
	protected int sleepTime = 100;
	
	protected Interactor interactor;
	
	protected ExtensionObject extensionObject;

	protected ResourceProvider moduleResourceProvider;

    public void initExtensionObject(ExtensionObject extObj, com.obvezo.framework.common.core.Properties props, ExtensionObjectContext extObjContext)
    {
    	// Must be set before any property event or request, since the other methods dereference
    	// it; the cast requires the object to be a FeatureImpl.
    	this.extensionObject = extObj;
		((FeatureImpl)extensionObject).addPropertySetListener(this);
    }

    public void disposeExtensionObject()
    {
		extensionObject = null;
    }

    public void onExtensionObjectEvent(ExtensionObjectEvent eoe)
    {
    }

	protected void parseDataModel(String dataModel, List<DataModelOperation> operations)
	{
        // A null, empty or unparsable string gives a null document and so adds no operations.
        Document dom = parseDataModel(dataModel);
        if( dom != null) {
        	NodeList fields = dom.getElementsByTagName(FIELD_TAG);
			// Operations are appended in document order, so field order in the result follows the
			// XML.
			for( int i=0; i<fields.getLength(); i++) {
				Element e = (Element)fields.item(i);
				String name = e.getAttribute(NAME_TAG);
				String displayLable = e.getAttribute(DIS_LABEL_TAG);
				String storage = e.getAttribute(STORAGE_TAG);
				String measure = e.getAttribute(MEASURE_TAG);
				String role = e.getAttribute(ROLE_TAG);
				
				// A missing attribute reads as an empty string, which valueOf rejects, so absent
				// or unknown values fall through to the defaults below.
				StorageType st;
				try{
					st = StorageType.valueOf(storage);
				} catch (Exception e2){
					st = StorageType.string;
				}
				MeasurementType mt;
				try{
					mt = MeasurementType.valueOf(measure);
				} catch (Exception e1){
					// Measure is derived from the already resolved storage: unknown gives
					// typeless, string gives discrete, any other storage gives continuous; for
					// example, a Field with no storage and no measure ends up as string and
					// discrete.
					if(st == StorageType.unknown)
						mt = MeasurementType.typeless;
					else if(st == StorageType.string)
						mt = MeasurementType.discrete;
					else
						mt = MeasurementType.continuous;
				}
				RoleType rt;
				try{
					rt = RoleType.valueOf(role);
				} catch (Exception e1){
					// A missing or unknown role defaults to input.
					rt = RoleType.input;
				}					
				
				FieldBase fieldBase = new FieldBase();
				fieldBase.setFieldLabel(displayLable);
				fieldBase.setStorageType(st);
				fieldBase.setMeasurementType(mt);
				fieldBase.setRoleType(rt);
				operations.add(new AddFieldImpl(name, fieldBase));
				
			}
        }
	}

	/**
	 * Keeps derived properties in step with the ones changed in this event; only the first
	 * matching branch for the object's ID runs.
	 */
	public void propertySetChanged(PropertySetEvent propertySetEvent) {
		Properties props = propertySetEvent.getProperties();
		if(extensionObject.getExtensionObjectID().equals(RMODELAPPLIER)){
			// When the syntax changes and the same event does not itself set the output data
			// model, the cached output is cleared to an empty string, which the process peer
			// treats as a reason to ask the interactor again.
			if(props.containsProperty(RBUILDER+"."+SCORE_SYNTAX)&&(!props.containsProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL))){
					extensionObject.setProperty("rinteractor.output_datamodel", "");
			}
		} else if(extensionObject.getExtensionObjectID().equals(RIMPORTER)){
			if(props.containsProperty(RIMPORTER+"."+SYNTAX)&&(!props.containsProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL))){
					extensionObject.setProperty("rinteractor.output_datamodel", "");
			}
		} else if(extensionObject.getExtensionObjectID().equals(RPROCESS)){
			if(props.containsProperty(RPROCESS+"."+SYNTAX)&&(!props.containsProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL))){
					extensionObject.setProperty("rinteractor.output_datamodel", "");
			}
		} else if(extensionObject.getExtensionObjectID().equals(ROUTPUT)){
			// Output mode wins over output type if both are in one event; in File mode the
			// type-specific file type is copied into output_file_type and the container is set to
			// HTML for Graph or to text for Text, while other modes change nothing here.
			if(props.containsProperty(OUTPUT_MODE)){
				if(extensionObject.getProperty(OUTPUT_MODE).toString().equals(FILE_MODE)){
					if(extensionObject.getProperty(OUTPUT_TYPE).toString().equals(GRAPH_TYPE)){
						extensionObject.setProperty(OUTPUT_FILE_TYPE, extensionObject.getProperty(GRAPH_OUTPUT_TYPE));
						extensionObject.setProperty(OUTPUT_CONTAINER_ID, OUTPUT_CONTAINER_GRAPH);
						extensionObject.setProperty(OUTPUT_CONTAINER_TYPE, CONTAINER_TYPE_HTML);
					} else if(extensionObject.getProperty(OUTPUT_TYPE).toString().equals(TEXT_TYPE)){
						extensionObject.setProperty(OUTPUT_FILE_TYPE, extensionObject.getProperty(TEXT_OUTPUT_TYPE));
						extensionObject.setProperty(OUTPUT_CONTAINER_ID, OUTPUT_CONTAINER_TEXT);
						extensionObject.setProperty(OUTPUT_CONTAINER_TYPE, CONTAINER_TYPE_TEXT);
					}
				}
			} else if(props.containsProperty(OUTPUT_TYPE)){
				// Here the new output type is read from the event's properties, not from the
				// object, and drives the same copies as in File mode.
				if(props.getProperty(OUTPUT_TYPE).toString().equals(GRAPH_TYPE)){
						extensionObject.setProperty(OUTPUT_FILE_TYPE, extensionObject.getProperty(GRAPH_OUTPUT_TYPE));
						extensionObject.setProperty(OUTPUT_CONTAINER_ID, OUTPUT_CONTAINER_GRAPH);
						extensionObject.setProperty(OUTPUT_CONTAINER_TYPE, CONTAINER_TYPE_HTML);
				} else if(props.getProperty(OUTPUT_TYPE).toString().equals(TEXT_TYPE)){
						extensionObject.setProperty(OUTPUT_FILE_TYPE, extensionObject.getProperty(TEXT_OUTPUT_TYPE));
						extensionObject.setProperty(OUTPUT_CONTAINER_ID, OUTPUT_CONTAINER_TEXT);
						extensionObject.setProperty(OUTPUT_CONTAINER_TYPE, CONTAINER_TYPE_TEXT);
				}
			} else if(props.containsProperty(GRAPH_OUTPUT_TYPE)){
					// A change to one type-specific file type is copied into output_file_type
					// directly, whatever the current output type is.
					extensionObject.setProperty(OUTPUT_FILE_TYPE, props.getProperty(GRAPH_OUTPUT_TYPE));
			} else if(props.containsProperty(TEXT_OUTPUT_TYPE)){
					extensionObject.setProperty(OUTPUT_FILE_TYPE, props.getProperty(TEXT_OUTPUT_TYPE));				
			}
		}
	}

	/**
	 * Decodes the event message as UTF-8 and maps it to a user message; any failure, including a
	 * resource provider that cannot be built, leaves errorMessage null, so the caller falls back
	 * to the unknown-error text.
	 */
	public void onInteractorEvent(InteractorEvent interactorEvent) {
        try{
            String message = new String(interactorEvent.getMessage(),"UTF-8");
            errorMessage = ErrorHelper.getErrorMessage(getModuleResourceProvider(), message);
        }catch (Exception exp){
            errorMessage = null;
        }
	}
	
	protected void interact(Element element){
		// Copies the node's own syntax property into rinteractor.syntax before the request so the
		// interactor properties carry it; the choice here is made on the display label.
		if(extensionObject.getDisplayLabel().equals(RMODELAPPLIER)){
			extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rbuilder.score_syntax"));
		} else if(extensionObject.getDisplayLabel().equals(RIMPORTER)) {
			extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rimporter.syntax"));
		} else if(extensionObject.getDisplayLabel().equals(RPROCESS)) {
			extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rprocess.syntax"));
		}                      					    
        try {
        	// Cleared before the request so that only an event from this request ends the polling
        	// loop below.
        	errorMessage = null;
        	interactor = ((Feature)extensionObject).newInteractor(RINTERACTOR, this);
    	    if (interactor != null) {
    	        interactor.initInteractor();
    	        com.obvezo.framework.common.core.Properties interactorProperties = interactor.getInteractorProperties(extensionObject.getProperties());

    	        // The request body is the input model XML encoded as UTF-8; if conversion failed,
    	        // the empty string sends an empty body.
    	        byte[] responseBytes = interactor.request("getDataModel", interactorProperties, toDataModelString(element).getBytes("UTF-8"));
    			// A null or empty response means failure; the loop waits up to five polls of
    			// sleepTime for onInteractorEvent to supply the reason, for example 5 × 100 ms,
    			// and stops early on interrupt.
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
    	        	// Thrown inside the try, so the first catch passes it through unchanged, while
    	        	// any other exception is wrapped with its text.
    	        	throw new PaswDataModelException(errorMessage);
    	        }
    	       	String response = new String(responseBytes, "UTF-8");
    			extensionObject.setProperty(RINTERACTOR+"."+OUTPUT_DATAMODEL, response); 			
    			
    	        // On success the interactor is disposed and cleared here, which makes the finally
    	        // step a no-op; on any failure the finally step disposes it instead.
    	        interactor.disposeInteractor();
    	        interactor = null;
    	    }
    	} catch (PaswDataModelException pde){
    		throw pde;
    	} catch (Exception e){
    		throw new PaswDataModelException(e.toString(), e);
        } finally {
        	disposeFailedInteractor();
        }

        // Runs once the request succeeded.
        if(extensionObject.getDisplayLabel().equals(RMODELAPPLIER)){
        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rbuilder.score_syntax"));
        } else if(extensionObject.getDisplayLabel().equals(RIMPORTER)) {
        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rimporter.syntax"));
        } else if(extensionObject.getDisplayLabel().equals(RPROCESS)) {
        	extensionObject.setProperty("rinteractor.syntax", extensionObject.getProperty("rprocess.syntax"));
        }   
	}	
	
	protected ResourceProvider getModuleResourceProvider(){
		// Built once and cached; the module is looked up through the current interactor's module
		// ID, so the first call needs interactor to be non-null.
		if(moduleResourceProvider == null) {
			moduleResourceProvider = getModuleDescriptor().newResourceProvider(getFeature().getSession()); // create our resource provider
		}
		return moduleResourceProvider;
	}

	/**
	 * Disposes the interactor that a failed request left open.
	 */
	protected void disposeFailedInteractor(){
		if(interactor != null) {
			try {
				interactor.disposeInteractor();
			} catch (Exception e){
			}
			interactor = null;
		}
	}

	protected ModuleDescriptor getModuleDescriptor(){
        FrameworkApplicationSupportImpl applicationSupport = (FrameworkApplicationSupportImpl) getFeature().getSession().getApplication().getFrameworkApplicationSupport();
        // Depends on interactor being set, so it works only while a request is in progress.
        return applicationSupport.getExtensionManager().getModuleDescriptor(interactor.getModuleID());		
	}
	
	protected Feature getFeature(){
		return (Feature)extensionObject;
	}
    
    protected Document parseDataModel(String dataModelString) {
        try{
            // Empty input returns null without parsing; a null input throws inside the try and
            // also ends as null.
            if(dataModelString.length() <= 0) {
    	        return null;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // keep external entities and DTDs out of the parsed data model
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new StringReader(dataModelString));
            // Any parse or configuration failure is swallowed and reported as null.
            return db.parse(is);

        } catch (Exception e){
        }
        return null;
    }
    
    protected Element getMetaDataXML(DataModel dataModel) {
        try{
            // Returns null if the data model cannot be converted, which callers treat as nothing
            // to do.
            return DataModelXML.getDataModelXML(dataModel, true);
        } catch (Exception e){
        }
        return null;
    } 
    
    protected String toDataModelString(Element element) {
        // Starts empty so a write failure yields an empty string rather than an exception.
        String result = "";
        try{
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataModelXML.getInstance().writeDocument(bos, element);
            result = bos.toString("UTF-8");
        }catch (Exception ex){
        }

        return result;
    }
}
