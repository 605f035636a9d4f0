// Stand-in for the host's API: a node peer that generates ASL for the analytic server.
package com.obvezo.aeintegration.framework.spi;

import java.util.List;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslExecutionContext;
import com.obvezo.aeintegration.framework.AslGenerationContext;
import com.obvezo.framework.common.core.Diagnostic;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

/** The host calls canGenerateAsl, preAslGeneration, generateAsl, runs the program, then postAslExecution. */
public interface AslGenerationProvider {
    boolean canGenerateAsl();

    void preAslGeneration(AslGenerationContext context, List<Diagnostic> diagnostics) throws AslGeneratorException;

    /** Adds the node's function to {@code program}; {@code inputs} are the upstream functions. */
    AslFunction generateAsl(AslProgram program, List<AslFunction> inputs, AslGenerationContext context,
            List<Diagnostic> diagnostics) throws AslGeneratorException;

    void postAslExecution(AslExecutionContext context, List<Diagnostic> diagnostics) throws AslGeneratorException;
}
