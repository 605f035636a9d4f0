/*
 * Scores data with a stored model container, either through a PySpark score script or, only on a
 * remote server, through R. preAslGeneration uploads the model to a temp path held in
 * modelContainerPath, which generateAsl passes to the generated step, so the two must run in that
 * order. For Python, postAslExecution saves the output and error containers whose paths
 * generateAsl allocated. getDataModelOperations predicts the output data model. It recomputes that
 * model only when the score syntax or the input model differs from the values cached on the
 * extension object, and otherwise reuses the cached XML.
 */
package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGenerator;
import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.ASPathRelative;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.FeatureImpl;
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
import java.util.Map;

public class ScriptExtensionModelPeer extends ScriptExtensionObjectPeer implements OutputDataModelProvider {

  private static final String PRO_R_INTERACTOR_INPUT_DATAMODEL = "rinteractor.input_datamodel";
  private static final String PRO_R_INTERACTOR_OUTPUT_DATAMODEL = "rinteractor.output_datamodel";
  private static final String PRO_R_INTERACTOR_SYNTAX = "rinteractor.syntax";
  private static final String PRO_R_INTERACTOR_SYNTAX_CACHE = "rinteractor.syntaxCache";
  private static final String PRO_R_MODEL_SYNTAX = "rapplier.syntax";
  private static final String PRO_R_BUILD_SCORE_SYNTAX = "rbuilder.score_syntax";
  private static final String MESSAGE_KEY_NO_SCORE_SCRIPT = "EmptyScoreScript";

  /**
   * Created in initExtensionObject. It parses cached input models for comparison and also turns
   * output model XML into operations, so its content changes between those uses.
   */
  private CFDataModelProvider dataModelProvider;
  /**
   * Set in preAslGeneration and read by generateAsl. It is not assigned for R outside remote mode.
   */
  private ASPathRelative modelContainerPath;

  @Override
  public void initExtensionObject(
    final ExtensionObject extensionObject,
    final Properties properties,
    final ExtensionObjectContext context
  ) {
    super.initExtensionObject(extensionObject, properties, context);
    dataModelProvider = new CFDataModelProvider();
  }

  @Override
  public boolean canGenerateAsl() {
    // Generation is allowed for any non-R script, and for R only in remote mode.
    return !isRScript(extensionObject.getProperties()) || isRemoteASMode();
  }

  @Override
  public void preAslGeneration(final AslGenerationContext context, final List<Diagnostic> diagnostics)
    throws AslGeneratorException {
    // R reads its model from the "RModel" container and Python from the factory's model container.
    // Both are uploaded before generation so the generated step can reference them by path.
    if (isRScript(extensionObject.getProperties())) {
      if (isRemoteASMode()) {
        modelContainerPath = context.createTempRelativePath();
        context.uploadContainer(extensionObject.getContainer("RModel"), modelContainerPath);
      }
    } else {
      modelContainerPath = context.createTempRelativePath();
      context.uploadContainer(extensionObject.getContainer(AslFactory.MODEL_CONTAINER), modelContainerPath);
    }
  }

  public AslFunction generateAsl(
    final AslProgram aslProgram,
    final List<AslFunction> inputs,
    final AslGenerationContext aslGenerationContext,
    final List<Diagnostic> diagnostics
  ) throws AslGeneratorException {
    // check PySpark Settings;
    checkPySparkConfig(diagnostics);
    // Any diagnostic, from this check or already in the list, stops generation with a null
    // function.
    if (!diagnostics.isEmpty()) {
      return null;
    }
    // R runs on Remote AS only.
    if (isRScript(extensionObject.getProperties())) {
      if (isRemoteASMode()) {
        // A temp path is created only to find the temp directory, and the generator receives its
        // parent. For example, "tmp/run1/f7" gives "tmp/run1/", and a path without a slash gives
        // "".
        String output = aslGenerationContext.createTempRelativePath().asString();
        Map<String, String> inputContainerPaths = new HashMap<>();
        // The uploaded model is offered to the generator under the key "C1", and no output
        // containers are passed.
        inputContainerPaths.put("C1", modelContainerPath.asString());
        AslGenerator aslGen =
          new AslGenerator(
            ((FeatureImpl) extensionObject),
            ((FeatureImpl) extensionObject).getExecutionTask(),
            aslProgram,
            inputs.get(0),
            output.substring(0, output.lastIndexOf("/") + 1),
            aslGenerationContext.getInputDataModel(),
            inputContainerPaths,
            new HashMap<String, String>());
        return aslGen.createAslFunctions();
      } else {
        // canGenerateAsl returns false for this case, so this only triggers if generation is
        // requested anyway.
        throw new AslGeneratorException("R syntax don't support run on Embedded AS.");
      }
    } else {
      // validate input
      String scoreScript = checkScriptEmpty(diagnostics, "scoreScript", MESSAGE_KEY_NO_SCORE_SCRIPT);

      // create asl containers for the outputs
      pySparkOutputContainerPath = aslGenerationContext.createTempRelativePath();
      // Kept in inherited fields because postAslExecution reads them after the program has run.
      pySparkErrorContainerPath = aslGenerationContext.createTempRelativePath();

      // The model path from preAslGeneration is passed last. It would still be null if that step
      // had not run.
      return AslFactory.generateApplyModelFunction(
        aslProgram,
        aslGenerationContext,
        extensionObject,
        inputs.get(0),
        scoreScript,
        false,
        pySparkOutputContainerPath,
        pySparkErrorContainerPath,
        modelContainerPath);
    }

  }

  @Override
  public void postAslExecution(
    final AslExecutionContext aslExecutionContext,
    final List<Diagnostic> diagnostics
  ) throws AslGeneratorException {
    // The R branch never allocates the PySpark container paths, so only Python results are saved.
    if (!isRScript(extensionObject.getProperties())) {
      // update feature with execution results
      AslFactory.saveOutputContainer(
        (FeatureImpl) extensionObject,
        aslExecutionContext,
        pySparkOutputContainerPath,
        pySparkErrorContainerPath);
    }
  }

  public List<DataModelOperation> getDataModelOperations(final DataModel inputDataModel, final Properties properties)
    throws PaswDataModelException {
    if (isRScript(properties)) {
      return getRDataModelOperations(inputDataModel, properties);
    } else {
      return getPySparkDataModelOperations(inputDataModel, properties);
    }
  }

  /**
   * Only an exact "R" counts as R; any other value, including "r", is treated as a PySpark script.
   */
  public Boolean isRScript(final Properties properties) {
    return properties.getProperty("scriptType").toString().equals("R");
  }

  public List<DataModelOperation> getRDataModelOperations(
    final DataModel inputDataModel,
    final Properties properties
  ) throws PaswDataModelException {

    String dataModelXMLFromProperty = (String) properties.getProperty(PRO_R_INTERACTOR_INPUT_DATAMODEL);
    String scoreSyntax = (String) properties.getProperty(PRO_R_BUILD_SCORE_SYNTAX);
    if (scoreSyntax == null || scoreSyntax.length() == 0) {
      return new ArrayList<DataModelOperation>();
    }
    // Recompute on a changed syntax, a changed input model or an empty cached output. Because ||
    // stops at the first true test, the cached input model is parsed only when the syntax is
    // unchanged.
    if (isRSyntaxChanged(scoreSyntax) ||
      isDataModelChanged(inputDataModel, dataModelXMLFromProperty) ||
      getExtensionObject().getProperty(PRO_R_INTERACTOR_OUTPUT_DATAMODEL).toString().length() == 0
    ) {
      try {
        rInteractor = new InteractorImpl(extensionObject, "rinteractor", this);
        // The request below sends the object's own properties rather than the argument, so the
        // score syntax is written under the interactor's syntax key first.
        extensionObject.setProperty(PRO_R_INTERACTOR_SYNTAX, scoreSyntax);
        String outdatamodelXML = rInteractor.request(
          "getDataModel",
          extensionObject.getProperties(),
          CFDataModelProvider.getDataModelXML(inputDataModel));
        // Remember the input data model the output data model was computed for.
        extensionObject.setProperty(PRO_R_INTERACTOR_INPUT_DATAMODEL,
          CFDataModelProvider.getDataModelXML(inputDataModel));
        // The output model and its syntax are cached alongside the input model stored just above,
        // so the next call compares against all three.
        extensionObject.setProperty(PRO_R_INTERACTOR_OUTPUT_DATAMODEL, outdatamodelXML);
        extensionObject.setProperty(PRO_R_INTERACTOR_SYNTAX_CACHE, scoreSyntax);
      } finally {
        rInteractor.dispose();
      }
    }
    // This must follow isDataModelChanged, which loaded the cached input model into the same
    // provider. Here the provider is reloaded with the output model before its operations are
    // read.
    dataModelProvider.setDataModelXml(
      extensionObject.getProperty(PRO_R_INTERACTOR_OUTPUT_DATAMODEL).toString(), true);
    return dataModelProvider.getDataModelOperation();
  }

  public List<DataModelOperation> getPySparkDataModelOperations(
    final DataModel inputDataModel,
    final Properties properties
  ) throws PaswDataModelException {
    try {
      String scoreScript = (String) properties.getProperty("scoreScript");
      if (scoreScript == null || scoreScript.length() == 0) {
        return new ArrayList<>();
      }
      String dataModelXMLFromProperty = (String) properties.getProperty("inputDataModelCache");

      if (isPythonSyntaxChanged(scoreScript) ||
        isDataModelChanged(inputDataModel, dataModelXMLFromProperty) ||
        extensionObject.getProperty("outputDataModelCache").toString().isEmpty()
      ) {
        String outputDataModel =
          DatamodelFactory.getOutputDataModel(
            extensionObject,
            AslFactory.ModuleType.apply,
            inputDataModel,
            properties,
            scoreScript);
        extensionObject.setProperty("inputDataModelCache",
          CFDataModelProvider.getDataModelXML(inputDataModel));
        extensionObject.setProperty("outputDataModelCache", outputDataModel);
        extensionObject.setProperty("pysparkSyntaxCache", scoreScript);
      }
    } catch (ApiException e) {
      throw new PaswDataModelException(e.getLocalizedMessage(), e);
    } catch (Exception e) {
      throw new PaswDataModelException(e.getLocalizedMessage(), e);
    }
    // As in the R path, this reload replaces the cached input model parsed during the change
    // check.
    dataModelProvider.setDataModelXml(
      (String) extensionObject.getProperty("outputDataModelCache"), true);
    return dataModelProvider.getDataModelOperation();
  }

  private Boolean isRSyntaxChanged(final String newSyntax) {
    return !extensionObject.getProperty(PRO_R_INTERACTOR_SYNTAX_CACHE).equals(newSyntax);
  }

  private Boolean isPythonSyntaxChanged(final String newSyntax) {
    return !extensionObject.getProperty("pysparkSyntaxCache").equals(newSyntax);
  }

  private Boolean isDataModelChanged(final DataModel dataModel, final String dataModelProperty) {
    // compare to cache
    dataModelProvider.setDataModelXml(dataModelProperty, true);
    DataModel cachedDataModel = dataModelProvider.getDataModel();
    if (CFDataModelProvider.isDataModelEqual(dataModel, cachedDataModel)) {
      return false;
    }
    return true;
  }
}
