package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.extension.script.common.AslFactory;
import com.obvezo.framework.common.core.Diagnostic;
import com.obvezo.framework.common.extension.Feature;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.List;

/**
 * Builds a model from a Python build script. generateAsl sets the output, error and model
 * container paths, and postAslExecution reads them back, so generation must run first.
 */
public class ScriptExtensionBuilderPeer extends ScriptExtensionObjectPeer {

  private static final String BUILD_SCRIPT = "buildScript";
  private static final String MESSAGE_KEY_NO_BUILD_SCRIPT = "EmptyBuildScript";

  /**
   * Only a "Python" script type is generated here; any other value returns false.
   */
  @Override
  public boolean canGenerateAsl() {

    // if scripttype is R, this is R building
    return extensionObject.getProperty("scriptType").toString().equals("Python");
  }

  public AslFunction generateAsl(
    final AslProgram aslProgram,
    final List<AslFunction> inputs,
    final AslGenerationContext aslGenerationContext,
    final List<Diagnostic> diagnostics
  )
    throws AslGeneratorException {
    // check config
    checkPySparkConfig(diagnostics);
    // Any diagnostic in the list stops generation and returns null, including one added before
    // this call.
    if (!diagnostics.isEmpty()) {
      return null;
    }

    // validate input
    String pysparkSyntax = checkScriptEmpty(diagnostics, BUILD_SCRIPT, MESSAGE_KEY_NO_BUILD_SCRIPT);

    // create asl containers for the outputs
    pySparkOutputContainerPath = aslGenerationContext.createTempRelativePath();
    // Each call yields a separate temp path, so the three containers never share a location.
    pySparkErrorContainerPath = aslGenerationContext.createTempRelativePath();
    pySparkModelContainerPath = aslGenerationContext.createTempRelativePath();
    // Only the first input is passed to the build function.
    return AslFactory.generateBuildModelFunction(
      aslProgram,
      inputs.get(0),
      pysparkSyntax,
      pySparkOutputContainerPath,
      pySparkErrorContainerPath,
      pySparkModelContainerPath);
  }

  /**
   * The model goes to the generated features only, once its download is done. Output and error go
   * to the generated features and to this node, without waiting for the download.
   */
  @Override
  public void postAslExecution(final AslExecutionContext aslExecutionContext, final List<Diagnostic> diagnostics)
    throws AslGeneratorException {

    List<Feature> generatedFeatures = aslExecutionContext.getGeneratedFeatures();

    //Save Model Container
    AslFactory.saveContainer2GeneratedFeatures(
      AslFactory.MODEL_CONTAINER,
      extensionObject,
      aslExecutionContext,
      pySparkModelContainerPath,
      true, // save to generated features
      false, // save to extension object
      true, // wait for download
      generatedFeatures);

    // Save PySpark Output container
    AslFactory.saveContainer2GeneratedFeatures(
      AslFactory.OUT_CONTAINER,
      extensionObject,
      aslExecutionContext,
      pySparkOutputContainerPath,
      true, // save to generated features
      true, // save to extension object
      false, // wait for download
      generatedFeatures);

    // Save PySpark Error Container
    AslFactory.saveContainer2GeneratedFeatures(
      AslFactory.ERROR_CONTAINER,
      extensionObject,
      aslExecutionContext,
      pySparkErrorContainerPath,
      true, // save to generated features
      true, // save to extension object
      false, // wait for download
      generatedFeatures);
  }

  @Override
  public void disposeExtensionObject() {
    // Clears the model path this subclass added, then lets the base class dispose.
    pySparkModelContainerPath = null;
    super.disposeExtensionObject();
  }
}
