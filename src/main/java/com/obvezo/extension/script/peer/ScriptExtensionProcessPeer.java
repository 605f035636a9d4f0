/*
 * Process-node peer that reports the node's output data model and generates ASL for R or PySpark
 * scripts, choosing between them by the scriptType property. For data models it caches the last
 * syntax, the input data model XML and the resulting output model XML in object properties. It
 * recomputes only when one of these changed or the output cache is empty, then turns the cached
 * output XML into operations through one shared CFDataModelProvider. R models come from an R
 * interactor and PySpark models from DatamodelFactory. ASL generation runs R only in remote AS
 * mode through AslGenerator, while PySpark gets a process function whose output and error
 * container paths postAslExecution saves afterwards.
 */
package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGenerator;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.extension.script.common.AslFactory;
import com.obvezo.extension.script.common.DatamodelFactory;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;
import com.obvezo.framework.common.extension.spi.PaswDataModelException;
import com.obvezo.utilities.CFDataModelProvider;
import com.obvezo.utilities.interaction.InteractorImpl;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.ae.client.exception.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScriptExtensionProcessPeer extends ScriptExtensionObjectPeer implements OutputDataModelProvider, PropertySetListener {
    /**
     * Property keys for the R path: the cached input model XML, output model XML and syntax, plus
     * the syntax handed to the interactor and the node's R syntax source.
     */
    private static final String PRO_R_INTERACTOR_INPUT_DATAMODEL = "rinteractor.input_datamodel";
    private static final String PRO_R_INTERACTOR_OUTPUT_DATAMODEL = "rinteractor.output_datamodel";
    private static final String PRO_R_INTERACTOR_SYNTAX = "rinteractor.syntax";
    private static final String PRO_R_INTERACTOR_SYNTAX_CACHE = "rinteractor.syntaxCache";
    private static final String PRO_R_PROCESS_SYNTAX = "rprocess.syntax";

    /**
     * Shared by data-model calculation and change detection; isDataModelChanged loads cached XML
     * into it, so the output XML must be loaded after that check for the returned operations to be
     * right.
     */
    private CFDataModelProvider dataModelProvider;

    @Override
    public void initExtensionObject(ExtensionObject extensionObject, Properties properties, ExtensionObjectContext extensionObjectContext)
    {
        super.initExtensionObject(extensionObject, properties, extensionObjectContext);
        ((FeatureImpl)extensionObject).addPropertySetListener(this);
        this.dataModelProvider = new CFDataModelProvider();
    }

    /**
     * Registered as a listener in initExtensionObject, but events are ignored.
     */
    public void propertySetChanged(final PropertySetEvent propertySetEvent) {
    }

    public Boolean isRScript(Properties properties) {
        // Reads scriptType from the given properties, which may differ from the object's own
        // properties.
        return properties.getProperty("scriptType").toString().equals("R");
    }

    public List<DataModelOperation> getDataModelOperations(DataModel inputDataModel, Properties properties) throws PaswDataModelException {
        if (isRScript(properties)) {
            return getRDataModelOperations(inputDataModel, properties);
        }
        return getPySparkDataModelOperations(inputDataModel, properties);
    }

    /**
     *
     * Calculate the output data model
     *
     * @param inputDataModel
     *      the input data model
     * @param properties
     *      the initial properties
     * @return
     *      data model operations to apply on the input data model
     * @throws PaswDataModelException
     */
    public List<DataModelOperation> getRDataModelOperations(DataModel inputDataModel, Properties properties) throws PaswDataModelException {
        String inputDataModelCache = (String) properties.getProperty(PRO_R_INTERACTOR_INPUT_DATAMODEL);
        String syntax = (String) properties.getProperty(PRO_R_PROCESS_SYNTAX);

        // No R syntax gives an empty operation list without starting an interactor.
        if (syntax == null || syntax.length() == 0) {
            return new ArrayList<com.obvezo.framework.common.extension.data.DataModelOperation>();
        }

        // The conditions short-circuit, so the input model is compared only when the syntax cache
        // matches; an empty output cache also forces a recalculation.
        if (isRSyntaxChanged(syntax) || isDataModelChanged(inputDataModel, inputDataModelCache)
                || getExtensionObject().getProperty(PRO_R_INTERACTOR_OUTPUT_DATAMODEL).toString().length() == 0) {
            try {
                rInteractor = new InteractorImpl(extensionObject, "rinteractor", this);
                // Set before the request because the interactor receives the object's properties,
                // including this syntax, along with the input model XML.
                extensionObject.setProperty(PRO_R_INTERACTOR_SYNTAX, syntax);
                String outputDataModel = rInteractor.request("getDataModel", extensionObject.getProperties(), CFDataModelProvider.getDataModelXML(inputDataModel));
                // The caches are written only after the request returns, so a failed request
                // leaves the previous cache in place; the interactor is disposed either way.
                extensionObject.setProperty(PRO_R_INTERACTOR_INPUT_DATAMODEL, CFDataModelProvider.getDataModelXML(inputDataModel));
                extensionObject.setProperty(PRO_R_INTERACTOR_OUTPUT_DATAMODEL, outputDataModel);
                extensionObject.setProperty(PRO_R_INTERACTOR_SYNTAX_CACHE, syntax);
            } finally {
                rInteractor.dispose();
            }
        }

        // Both the fresh and the cached paths end here, turning the stored output model XML into
        // operations.
        this.dataModelProvider.setDataModelXml(extensionObject.getProperty(PRO_R_INTERACTOR_OUTPUT_DATAMODEL).toString(), true);
        return dataModelProvider.getDataModelOperation();
    }

    public AslFunction generateAsl(AslProgram aslProgram, List<AslFunction> aslFunctions, AslGenerationContext aslGenerationContext, List<Diagnostic> diagnostics) throws AslGeneratorException {
        checkPySparkConfig(diagnostics);
        // An existing diagnostic from any source stops generation with null.
        if (!diagnostics.isEmpty()) {
            return null;
        }

        if (isRScript(this.extensionObject.getProperties())) {
            if (isRemoteASMode()) {
                // AslGenerator gets only the directory part of a temp path: for "a/b/tmp1" the
                // prefix is "a/b/", and a path with no slash gives an empty prefix.
                String tempPath = aslGenerationContext.createTempRelativePath().asString();
                AslGenerator aslGen = new AslGenerator((FeatureImpl)extensionObject, ((FeatureImpl)extensionObject).getExecutionTask(), aslProgram, aslFunctions.get(0), tempPath.substring(0, tempPath.lastIndexOf("/") + 1), aslGenerationContext.getInputDataModel(), new HashMap<>(), new HashMap<>());
                return aslGen.createAslFunctions();
            } else {
                // R outside remote mode throws instead of adding a diagnostic.
                throw new AslGeneratorException("R syntax don't support run on Embedded AS.");
            }
        } else {
            // An empty pysparkSyntax adds an error diagnostic here, but the process function is
            // still generated.
            String syntax = checkScriptEmpty(diagnostics, "pysparkSyntax", "EmptyProcessScript");

            // Only the Python branch sets these paths, which postAslExecution then reads.
            this.pySparkOutputContainerPath = aslGenerationContext.createTempRelativePath();
            this.pySparkErrorContainerPath = aslGenerationContext.createTempRelativePath();
            return AslFactory.generateProcessFunction(aslProgram, aslFunctions.get(0), syntax, false, this.pySparkOutputContainerPath, this.pySparkErrorContainerPath);
        }
    }

    @Override
    public void postAslExecution(AslExecutionContext aslExecutionContext, List<Diagnostic> diagnostics) throws AslGeneratorException {
        AslFactory.saveOutputContainer((FeatureImpl)extensionObject, aslExecutionContext, this.pySparkOutputContainerPath, this.pySparkErrorContainerPath);
    }

    /**
     *
     * Calculate the output data model
     *
     * @param inputDataModel
     *      the input data model
     * @param properties
     *      the initial properties
     * @return
     *      data model operations to apply on the input data model
     * @throws PaswDataModelException
     */
    public List<DataModelOperation> getPySparkDataModelOperations(DataModel inputDataModel, Properties properties) throws PaswDataModelException {
        try {
            String syntax = (String) properties.getProperty("pysparkSyntax");
            if (syntax == null || syntax.length() == 0) {
                return new ArrayList<>();
            }

            // The Python cache uses its own property keys, separate from those of the R path.
            String inputDataModelCache = (String) properties.getProperty("inputDataModelCache");
            if (isPythonSyntaxChanged(syntax) || isDataModelChanged(inputDataModel, inputDataModelCache)
                    || extensionObject.getProperty("outputDataModelCache").toString().isEmpty()) {
                // Recomputes the output model from the script through DatamodelFactory, then
                // stores the input XML, output XML and syntax so that unchanged calls skip this
                // step.
                String outputDataModel = DatamodelFactory.getOutputDataModel(extensionObject, AslFactory.ModuleType.process, inputDataModel, properties, syntax);
                extensionObject.setProperty("inputDataModelCache", CFDataModelProvider.getDataModelXML(inputDataModel));
                extensionObject.setProperty("outputDataModelCache", outputDataModel);
                extensionObject.setProperty("pysparkSyntaxCache", syntax);
            }
        } catch (ApiException e) {
            // Any failure, ApiException or otherwise, is wrapped in a PaswDataModelException with
            // the same message and cause.
            throw new PaswDataModelException(e.getLocalizedMessage(), e);
        } catch (Exception e) {
            throw new PaswDataModelException(e.getLocalizedMessage(), e);
        }

        // Loaded after isDataModelChanged has used the shared provider, so the operations come
        // from the output model.
        this.dataModelProvider.setDataModelXml((String)extensionObject.getProperty("outputDataModelCache"), true);
        return this.dataModelProvider.getDataModelOperation();
    }

    private Boolean isRSyntaxChanged(String newSyntax) {
        // Compares the cached syntax property with the new text; any difference, even in
        // whitespace, counts as a change.
        return !(extensionObject.getProperty(PRO_R_INTERACTOR_SYNTAX_CACHE).equals(newSyntax));
    }

    private Boolean isPythonSyntaxChanged(String newSyntax) {
        return !(extensionObject.getProperty("pysparkSyntaxCache").equals(newSyntax));
    }

    private Boolean isDataModelChanged(DataModel dataModel, String dataModelProperty) {
        // Loads the cached XML into the shared provider, replacing whatever model it held, and
        // compares it with the live input model.
        dataModelProvider.setDataModelXml(dataModelProperty, true);
        DataModel cachedDataModel = dataModelProvider.getDataModel();
        return !CFDataModelProvider.isDataModelEqual(dataModel, cachedDataModel);
    }
}
