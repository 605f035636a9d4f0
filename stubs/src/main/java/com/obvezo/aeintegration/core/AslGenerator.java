// Stand-in for the host's API: generates the ASL function that runs a node's R script on the analytic server.
package com.obvezo.aeintegration.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.ibm.json.java.JSONObject;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.framework.common.data.DataModel;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;

/** Makes one "r:script" function from the feature's R syntax (rprocess.syntax or rbuilder.score_syntax). */
public class AslGenerator {
    public static final String MODULE = "r:script";
    private static final String[] SYNTAX_PROPERTIES = {"rprocess.syntax", "rbuilder.score_syntax"};

    private final FeatureImpl feature;
    private final AslProgram program;
    private final AslFunction input;
    private final String outputDir;
    private final Map<String, String> inputContainerPaths;
    private final Map<String, String> outputContainerPaths;

    /** {@code task} and {@code inputDataModel} are accepted as the host passes them; the stand-in does not use them. */
    public AslGenerator(FeatureImpl feature, Object task, AslProgram program, AslFunction input, String outputDir,
            DataModel inputDataModel, Map<String, String> inputContainerPaths, Map<String, String> outputContainerPaths) {
        this.feature = feature;
        this.program = program;
        this.input = input;
        this.outputDir = outputDir;
        this.inputContainerPaths = inputContainerPaths;
        this.outputContainerPaths = outputContainerPaths;
    }

    /** Adds the R function to the program, reading from the input function; no R syntax set throws. */
    public AslFunction createAslFunctions() throws AslGeneratorException {
        String syntax = null;
        for (String name : SYNTAX_PROPERTIES) {
            Object value = feature.getProperty(name);
            if (value != null && !value.toString().isEmpty()) {
                syntax = value.toString();
                break;
            }
        }
        if (syntax == null) {
            throw new AslGeneratorException("The node has no R syntax to run");
        }
        JSONObject config = new JSONObject();
        config.put("syntax", syntax);
        config.put("outputDir", outputDir);
        return program.createAslFunction(MODULE, config, containers(inputContainerPaths),
                containers(outputContainerPaths), input);
    }

    private List<AslContainer> containers(Map<String, String> paths) {
        List<AslContainer> list = new ArrayList<>();
        if (paths != null) {
            paths.forEach((name, path) -> list.add(program.createContainer(name, path, true)));
        }
        return list;
    }
}
