/*
 * Output-node peer that turns a PySpark script into an ASL build-model function and keeps the
 * node's output-container properties in line with its output type and mode. generateAsl checks the
 * PySpark setup and the script, then stores three temporary container paths in inherited fields.
 * postAslExecution later copies the output and error containers into the generated features using
 * those same paths, so it must follow a generateAsl call. Property-set events, received because
 * initExtensionObject registers this peer as a listener, recompute the output file type, container
 * id and container type. R scripts are rejected in both ASL steps.
 */
package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.script.common.AslFactory;
import com.obvezo.extension.script.common.ErrorHelper;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.List;

public class ScriptExtensionOutputPeer extends ScriptExtensionObjectPeer implements PropertySetListener{

    /**
     * Property names and values shared with the node's property set; OUTPUT_MODE set to FILE_MODE
     * and OUTPUT_TYPE set to GRAPH_TYPE or TEXT_TYPE drive the container choices below.
     */
    protected static final String OUTPUT_MODE = "output_mode";
    protected static final String FILE_MODE = "File";

    protected static final String OUTPUT_TYPE = "output_type";
    protected static final String GRAPH_TYPE = "Graph";
    protected static final String TEXT_TYPE = "Text";
    protected static final String OUTPUT_FILE_TYPE = "output_file_type";
    protected static final String GRAPH_OUTPUT_TYPE ="graph_output_file_type";
    protected static final String TEXT_OUTPUT_TYPE ="text_output_file_type";

    /**
     * Container id and type values written by the output-type handlers; text output uses a
     * different container id for R than for Python, while graph output always uses the HTML
     * container.
     */
    protected static final String OUTPUT_CONTAINER_ID = "output_container_id";
    protected static final String OUTPUT_CONTAINER_TYPE = "output_container_type";
    protected static final String rOUTPUT_CONTAINER_GRAPH = "HTMLOutput";
    protected static final String rOUTPUT_CONTAINER_TEXT = "TextOutput";
    protected static final String pyOUTPUT_CONTAINER_TEXT = "out";
    protected static final String CONTAINER_TYPE_HTML = "html";
    protected static final String CONTAINER_TYPE_TEXT = "txt";

    protected static final String FIELD_TAG = "Field";
    protected static final String  NAME_TAG = "name";
    protected static final String  DIS_LABEL_TAG = "displayLabel";
    protected static final String  STORAGE_TAG = "storage";
    protected static final String  MEASURE_TAG = "measure";
    protected static final String  ROLE_TAG = "role";

    protected static final String ERR_PYTHONOUTPUTGRAPH = "pythonOutputGraph";
    /**
     * Whether the current scriptType is R; it starts as true and is updated by generateAsl and by
     * scriptType or output-mode property events, and postAslExecution and the text handler read
     * it.
     */
    Boolean isRScript = true;

    @Override
    public void initExtensionObject(ExtensionObject extensionObject, Properties properties, ExtensionObjectContext extensionObjectContext) {
        ((FeatureImpl)extensionObject).addPropertySetListener(this);
        super.initExtensionObject(extensionObject, properties, extensionObjectContext);
    }

    @Override
    public void onExtensionObjectEvent(ExtensionObjectEvent extensionObjectEvent) {

    }

    public AslFunction generateAsl(AslProgram program, List<AslFunction> dataFunctions, AslGenerationContext aslGenerationContext, List<Diagnostic> diagnostics) throws AslGeneratorException {
        // Any diagnostic already in the list, including ones added before this call, makes
        // generation return null.
        checkPySparkConfig(diagnostics);
        if (!diagnostics.isEmpty()) {
            return null;
        }
        String scriptType = extensionObject.getProperty("scriptType").toString();
        String outputType = extensionObject.getProperty(OUTPUT_TYPE).toString();
        String outputMode = extensionObject.getProperty(OUTPUT_MODE).toString();

        // Recorded before the R check so that postAslExecution also rejects an R script.
        isRScript = scriptType.equals("R");
        if (isRScript) {
            throw new AslGeneratorException("Unsupported R script to generate ASL");
        }
        // Graph output written to a file is refused with an UnsupportedOperationException carrying
        // a localized message, not with a diagnostic.
        chkPythonCondition(outputType, outputMode);

        // An empty script adds an error diagnostic, but generation still goes on here with that
        // value.
        String script = checkScriptEmpty(diagnostics, "syntax", "EmptyProcessScript");
        // Fresh temporary paths are made on every generation; postAslExecution reads the output
        // and error paths, while the model path is only passed to the build function.
        pySparkOutputContainerPath = aslGenerationContext.createTempRelativePath();
        pySparkErrorContainerPath = aslGenerationContext.createTempRelativePath();
        pySparkModelContainerPath = aslGenerationContext.createTempRelativePath();
        // Uses only the first incoming data function, so at least one must be present.
        return AslFactory.generateBuildModelFunction(program, dataFunctions.get(0), script, this.pySparkOutputContainerPath, this.pySparkErrorContainerPath, this.pySparkModelContainerPath);
    }

    private void chkPythonCondition(String outputType, String outputMode) {
        if (outputType.equals(GRAPH_TYPE)
                && outputMode.equals(FILE_MODE)) {
                throw new UnsupportedOperationException(ErrorHelper.getBundleMessage(resourceProvider, ERR_PYTHONOUTPUTGRAPH));
        }
    }

    @Override
    public void postAslExecution(AslExecutionContext aslExecutionContext, final List<Diagnostic> diagnostics) throws AslGeneratorException {
        if (isRScript) {
            throw new AslGeneratorException("Unsupported R script to post ASL");
        }

        List<Feature> generatedFeatures = aslExecutionContext.getGeneratedFeatures();
        // The output and error containers are saved with the same flags; the model container is
        // not saved here.
        AslFactory.saveContainer2GeneratedFeatures(AslFactory.OUT_CONTAINER, extensionObject, aslExecutionContext, pySparkOutputContainerPath, true, true, false, generatedFeatures);
        AslFactory.saveContainer2GeneratedFeatures(AslFactory.ERROR_CONTAINER, extensionObject, aslExecutionContext, pySparkErrorContainerPath, true, true, false, generatedFeatures);
    }

    @Override
    public void propertySetChanged(PropertySetEvent propertySetEvent) {
        Properties properties = propertySetEvent.getProperties();
        // Only one branch runs per event, in this order: a mode or scriptType change, then output
        // type, then graph file type, then text file type. For example, an event that sets both
        // output_type and graph_output_file_type runs only the output-type handler.
        if (properties.containsProperty(OUTPUT_MODE) || properties.containsProperty("scriptType")) {
            String scriptType = extensionObject.getProperty("scriptType").toString();
            isRScript = scriptType.equals("R");
            handleOutputModePropertyChanged();
        } else if (properties.containsProperty(OUTPUT_TYPE)) {
            handleOutputTypePropertyChanged(properties);
        } else if (properties.containsProperty(GRAPH_OUTPUT_TYPE)) {
            // A file-type change on its own copies that value into output_file_type without
            // checking which output type is active.
            extensionObject.setProperty(OUTPUT_FILE_TYPE, properties.getProperty(GRAPH_OUTPUT_TYPE));
        }else if (properties.containsProperty(TEXT_OUTPUT_TYPE)){
            extensionObject.setProperty(OUTPUT_FILE_TYPE, properties.getProperty(TEXT_OUTPUT_TYPE));
        }
    }

    private void handleOutputTypePropertyChanged(Properties properties){
        // Reads the new output type from the event's properties, not from the object; values other
        // than Graph and Text change nothing.
        if (properties.getProperty(OUTPUT_TYPE).toString().equals(GRAPH_TYPE)) {
            handleOutputTypeChangeToGraph();
        } else if (properties.getProperty(OUTPUT_TYPE).toString().equals(TEXT_TYPE)) {
            handleOutputTypeChangeToText();
        }
    }

    private void handleOutputModePropertyChanged(){
        // Outside File mode nothing is recomputed; in File mode the container settings are applied
        // again for the object's current output type.
        if(!extensionObject.getProperty(OUTPUT_MODE).toString().equals(FILE_MODE)) {
            return;
        } else {
            if (extensionObject.getProperty(OUTPUT_TYPE).toString().equals(GRAPH_TYPE)) {
                handleOutputTypeChangeToGraph();
            } else if (extensionObject.getProperty(OUTPUT_TYPE).toString().equals(TEXT_TYPE)) {
                handleOutputTypeChangeToText();
            }
        }
    }

    private void handleOutputTypeChangeToText(){
        // For Text, an R script gets the "TextOutput" container id and any other script gets
        // "out", always with the txt container type.
        extensionObject.setProperty(OUTPUT_FILE_TYPE, extensionObject.getProperty(TEXT_OUTPUT_TYPE));
        extensionObject.setProperty(OUTPUT_CONTAINER_ID, isRScript ? rOUTPUT_CONTAINER_TEXT : pyOUTPUT_CONTAINER_TEXT);
        extensionObject.setProperty(OUTPUT_CONTAINER_TYPE, CONTAINER_TYPE_TEXT);
    }

    private void handleOutputTypeChangeToGraph(){
        // Graph output always uses the "HTMLOutput" id and html type, whatever the script type.
        extensionObject.setProperty(OUTPUT_FILE_TYPE, extensionObject.getProperty(GRAPH_OUTPUT_TYPE));
        extensionObject.setProperty(OUTPUT_CONTAINER_ID, rOUTPUT_CONTAINER_GRAPH);
        extensionObject.setProperty(OUTPUT_CONTAINER_TYPE, CONTAINER_TYPE_HTML);
    }

}
