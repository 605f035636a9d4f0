// Stand-in for the analytic server: an in-process store of containers by path that "runs" ASL programs plainly.
package com.obvezo.aeintegration.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONValue;

import com.obvezo.core.container.ContainerImpl;
import com.obvezo.framework.common.container.Container;
import com.spss.ae.aslhelpers.AslContainer;
import com.spss.ae.aslhelpers.AslFunction;
import com.spss.ae.aslhelpers.AslProgram;
import com.spss.analyticframework.api.exceptions.AFException;
import com.spss.utilities.container.exceptions.ContainerException;

/**
 * One per session. Registers itself under host "localhost" and its port, so a
 * {@code RemoteClient("localhost", port)} reaches it. Scripts are not executed.
 */
public class AnalyticServer {
    public static final int DEFAULT_PORT = 9080;
    private static final String HOST = "localhost";
    private static final Map<String, AnalyticServer> REGISTRY = new HashMap<>();

    /** Path -> container; a null value is a container that cannot be read. */
    private final Map<String, Container> containers = new HashMap<>();

    /** A later server replaces the earlier one in the registry. */
    public AnalyticServer() {
        synchronized (REGISTRY) {
            REGISTRY.put(HOST + ":" + DEFAULT_PORT, this);
        }
    }

    /** The server registered at host:port, or null. */
    public static AnalyticServer find(String host, int port) {
        synchronized (REGISTRY) {
            return REGISTRY.get(host + ":" + port);
        }
    }


    /** Stores {@code container} at {@code path}; a null container is stored as one that cannot be read. */
    public synchronized void upload(String path, Container container) {
        containers.put(path, container);
    }

    /** The container at {@code path}, or null when there is none. */
    public synchronized Container download(String path) {
        if (!containers.containsKey(path)) {
            return null;
        }
        Container container = containers.get(path);
        if (container == null) {
            throw new AFException("Cannot download " + path, new ContainerException("No readable container at " + path));
        }
        return container;
    }

    /**
     * For each function writes its output containers: "out" gets a run log (module, config, input
     * containers), "err" stays empty unless an input container is missing or unreadable, and
     * "model" of pyspark:buildmodel gets the build script.
     */
    public synchronized void run(AslProgram program) {
        for (AslFunction f : program.getFunctions()) {
            StringBuilder log = new StringBuilder("module: " + f.getModule() + "\n");
            log.append("config: ").append(JSONValue.toJSONString(new TreeMap<Object, Object>(f.getConfig())).replace("\\/", "/"))
                    .append('\n');
            StringBuilder err = new StringBuilder();
            for (AslContainer c : f.getInputContainers()) {
                log.append("input container ").append(c.getName()).append(": ").append(c.getPath()).append('\n');
                if (containers.get(c.getPath()) == null) {
                    err.append("input container ").append(c.getName()).append(" at ").append(c.getPath())
                            .append(" cannot be read\n");
                }
            }
            for (AslContainer c : f.getOutputContainers()) {
                switch (c.getName()) {
                    case "out" -> containers.put(c.getPath(), ContainerImpl.ofText(log.toString()));
                    case "err" -> containers.put(c.getPath(), ContainerImpl.ofText(err.toString()));
                    case "model" -> {
                        if ("pyspark:buildmodel".equals(f.getModule())) {
                            containers.put(c.getPath(), ContainerImpl.ofText(String.valueOf(f.getConfig().get("script"))));
                        }
                    }
                    default -> { }
                }
            }
        }
    }

    /** A data-model-only run: the output data model is the input data model (pass-through). */
    public String computeDataModel(String asl, String inputDataModelXml) {
        return inputDataModelXml;
    }
}
