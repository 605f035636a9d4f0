/*
 * Builds the ASL step that runs a user PySpark export script on the first input, and after
 * execution stores the script's output and error containers on the feature. generateAsl allocates
 * both temp container paths into inherited fields that postAslExecution later reads, so generation
 * must run first. Any script type other than Python fails with an exception.
 */
package com.obvezo.extension.script.peer;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.extension.script.common.AslFactory;
import com.obvezo.framework.common.core.Diagnostic;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

import java.util.List;

public class ScriptExtensionExportPeer extends ScriptExtensionObjectPeer {

  public AslFunction generateAsl(
    final AslProgram aslProgram,
    final List<AslFunction> inputs,
    final AslGenerationContext aslGenerationContext,
    final List<Diagnostic> diagnostics
  ) throws AslGeneratorException {

    // check PySpark Settings;
    checkPySparkConfig(diagnostics);
    // Any diagnostic, whether added by the configuration check or already in the list on entry,
    // stops generation before temp paths are allocated.
    if (!diagnostics.isEmpty()) {
      return null;
    }

    // prepare function
    String scriptType = extensionObject.getProperty("scriptType").toString();
    if (scriptType.equals("Python")) {
      String pysparkSyntax = checkScriptEmpty(diagnostics, "pysparkSyntax", "EmptyExportScript");

      // create asl containers for the outputs
      pySparkOutputContainerPath = aslGenerationContext.createTempRelativePath();
      pySparkErrorContainerPath = aslGenerationContext.createTempRelativePath();
      return AslFactory.generateExportFunction(
        aslProgram,
        aslGenerationContext,
        inputs.get(0),
        pysparkSyntax,
        pySparkOutputContainerPath,
        pySparkErrorContainerPath);
    } else {
      // The message names the rejected type, for example "Unsupported script type:R".
      throw new AslGeneratorException("Unsupported script type:" + scriptType);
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
}
