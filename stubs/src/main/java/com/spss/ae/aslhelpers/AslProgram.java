// Stand-in for the analytic server's ASL helpers: a program of functions that prints as JSON.
package com.spss.ae.aslhelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONValue;

import com.ibm.json.java.JSONObject;

/** A program: functions in the order they were created. */
public class AslProgram {
    private final List<AslFunction> functions = new ArrayList<>();

    /** Adds a function; null container lists count as empty, {@code input} may be null. */
    public AslFunction createAslFunction(String module, JSONObject config, List<AslContainer> inputContainers,
            List<AslContainer> outputContainers, AslFunction input) {
        AslFunction f = new AslFunction("f" + (functions.size() + 1), module, config == null ? new JSONObject() : config,
                copy(inputContainers), copy(outputContainers), input);
        functions.add(f);
        return f;
    }

    /** A container named {@code name} at {@code path}; the flag is always true in the callers and not used here. */
    public AslContainer createContainer(String name, String path, boolean flag) {
        return new AslContainer(name, path);
    }

    public List<AslFunction> getFunctions() {
        return Collections.unmodifiableList(functions);
    }

    /** JSON text ("/" left unescaped): {"functions":[{"id","module","config","inputContainers","outputContainers","input"}]}. */
    @Override
    public String toString() {
        List<Object> list = new ArrayList<>();
        for (AslFunction f : functions) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.getId());
            m.put("module", f.getModule());
            m.put("config", new TreeMap<Object, Object>(f.getConfig()));
            m.put("inputContainers", containers(f.getInputContainers()));
            m.put("outputContainers", containers(f.getOutputContainers()));
            m.put("input", f.getInput() == null ? null : f.getInput().getId());
            list.add(m);
        }
        Map<String, Object> program = new LinkedHashMap<>();
        program.put("functions", list);
        return JSONValue.toJSONString(program).replace("\\/", "/"); // json-simple escapes every "/"
    }

    private static List<AslContainer> copy(List<AslContainer> containers) {
        return containers == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(containers));
    }

    private static List<Object> containers(List<AslContainer> containers) {
        List<Object> list = new ArrayList<>();
        for (AslContainer c : containers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", c.getName());
            m.put("path", c.getPath());
            list.add(m);
        }
        return list;
    }
}
