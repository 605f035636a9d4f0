/*
 * Builds the ASL read step from a user Python script and predicts the output data model the node
 * will produce. getDataModelOperations picks the R or Python path from the scriptType property.
 * Each path recomputes the model XML only when the script differs from the cached one or nothing
 * is cached, and stores both on the extension object. Either way it then turns the stored XML into
 * operations through the shared provider. generateAsl and postAslExecution share the output and
 * error container paths through inherited fields, so generation must come first.
 */
package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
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
import java.util.List;

public class ScriptExtensionImportPeer extends ScriptExtensionObjectPeer implements OutputDataModelProvider {

  private CFDataModelProvider provider = new CFDataModelProvider();
  private InteractorImpl rInteractor;

  @Override
  public void initExtensionObject(
    final ExtensionObject extensionObject,
    final Properties properties,
    final ExtensionObjectContext context
  ) {
    super.initExtensionObject(extensionObject, properties, context);
  }

  /**
   * Any scriptType other than exactly "R" takes the Python path, so an unexpected value gets
   * Python handling rather than an error.
   */
  public List<DataModelOperation> getDataModelOperations(final DataModel inputDataModel, final Properties properties)
    throws PaswDataModelException {
    if (properties.getProperty("scriptType").toString().equals("R")) {
      return getROutputDataModelOperations(inputDataModel, properties);
    } else {
      return getPythonOutputDataModelOperations(inputDataModel, properties);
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
    if (!diagnostics.isEmpty()) {
      return null;
    }

    // prepare function
    if (extensionObject.getProperty("scriptType").toString().equals("Python")) {
      String pysparkSyntax = checkScriptEmpty(diagnostics, "syntax", "EmptyProcessScript");

      // create asl containers for the outputs
      pySparkOutputContainerPath = aslGenerationContext.createTempRelativePath();
      pySparkErrorContainerPath = aslGenerationContext.createTempRelativePath();
      // No input function is passed, so the read step does not consume inputs.
      return AslFactory.generateReadFunction(
        aslProgram,
        pysparkSyntax,
        false,
        pySparkOutputContainerPath,
        pySparkErrorContainerPath);
    } else {
      // Non-Python types, R included, cannot be generated here and fail without a message.
      throw new AslGeneratorException();
    }
  }

  @Override
  public void postAslExecution(final AslExecutionContext aslExecutionContext, final List<Diagnostic> diagnostics)
    throws AslGeneratorException {

    // update feature with execution results
    AslFactory.saveOutputContainer(
      (FeatureImpl) extensionObject,
      aslExecutionContext,
      pySparkOutputContainerPath,
      pySparkErrorContainerPath);
  }

  private List<DataModelOperation> getROutputDataModelOperations(
    final DataModel inputDataModel,
    final Properties properties
  ) {
    String syntax = (String) properties.getProperty("rinteractor.syntax");
    // With no R syntax there is nothing to describe, so an empty list is returned and the cache is
    // left untouched.
    if (syntax == null || syntax.length() == 0) {
      return new ArrayList<DataModelOperation>();
    }
    // Recompute only when the syntax differs from the cached one or no output model is stored yet.
    // Otherwise the stored XML is reused without an interactor round trip. For example, editing
    // the script from "a" to "b" makes isRSyntaxChanged true and forces a new request.
    if (isRSyntaxChanged(syntax) ||
      getExtensionObject().getProperty("rinteractor.output_datamodel").toString().length() == 0
    ) {
      try {
        rInteractor = new InteractorImpl(extensionObject, "rinteractor", this);

        String outdatamodelXML = rInteractor.request("getDataModel", properties,
          CFDataModelProvider.getDataModelXML(inputDataModel));
        // The output model and the syntax it came from are stored together, so the next call can
        // tell whether the cache still matches.
        extensionObject.setProperty("rinteractor.output_datamodel", outdatamodelXML);
        extensionObject.setProperty("rinteractor.syntaxCache", syntax);
      } finally {
        // The interactor is disposed after each request, also when the request throws, so none is
        // kept between calls.
        rInteractor.dispose();
      }
    }
    provider.setDataModelXml(extensionObject.getProperty("rinteractor.output_datamodel").toString(),
      true);
    return provider.getDataModelOperation();
  }

  private List<DataModelOperation> getPythonOutputDataModelOperations(
    final DataModel inputDataModel,
    final Properties properties
  ) {
    try {
      String syntax = (String) properties.getProperty("syntax");
      if (syntax == null || syntax.length() == 0) {
        return new ArrayList<>();
      }
      if (isPythonSyntaxChanged(syntax) ||
        getExtensionObject().getProperty("output_datamodel").toString().length() == 0
      ) {
        // The model is derived by the data model factory as a read module, from the script and the
        // input model.
        String outputDataModel =
          DatamodelFactory.getOutputDataModel(
            extensionObject,
            AslFactory.ModuleType.read,
            inputDataModel,
            properties,
            syntax);
        extensionObject.setProperty("output_datamodel", outputDataModel);
        extensionObject.setProperty("syntaxCache", syntax);
      }
    } catch (ApiException e) {
      // Every failure, API or otherwise, is rethrown as PaswDataModelException with the original
      // as its cause, so callers see one exception type.
      throw new PaswDataModelException(e.getLocalizedMessage(), e);
    } catch (Exception e) {
      throw new PaswDataModelException(e.getLocalizedMessage(), e);
    }

    // Reached for every non-empty syntax, refreshed or not, so the operations always reflect the
    // stored XML.
    provider.setDataModelXml(extensionObject.getProperty("output_datamodel").toString(), false);
    return provider.getDataModelOperation();
  }

  private boolean isRSyntaxChanged(final String syntax) {
    return !extensionObject.getProperty("rinteractor.syntaxCache").equals(syntax);
  }

  private boolean isPythonSyntaxChanged(final String syntax) {
    return !extensionObject.getProperty("syntaxCache").equals(syntax);
  }
}
