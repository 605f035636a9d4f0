// Stand-in for the analytic server's ASL helpers: one function of a program.
package com.spss.ae.aslhelpers;

import java.util.List;

import com.ibm.json.java.JSONObject;

/** One step of a program: a module with its config, containers and the function it reads from. */
public class AslFunction {
    private final String id;
    private final String module;
    private final JSONObject config;
    private final List<AslContainer> inputContainers;
    private final List<AslContainer> outputContainers;
    private final AslFunction input;

    AslFunction(String id, String module, JSONObject config, List<AslContainer> inputContainers,
            List<AslContainer> outputContainers, AslFunction input) {
        this.id = id;
        this.module = module;
        this.config = config;
        this.inputContainers = inputContainers;
        this.outputContainers = outputContainers;
        this.input = input;
    }

    /** The id the program gives the function ("f1", "f2", ...). */
    public String getId() {
        return id;
    }

    public String getModule() {
        return module;
    }

    public JSONObject getConfig() {
        return config;
    }

    public List<AslContainer> getInputContainers() {
        return inputContainers;
    }

    public List<AslContainer> getOutputContainers() {
        return outputContainers;
    }

    /** The function whose data this one reads, or null. */
    public AslFunction getInput() {
        return input;
    }
}
