// Stand-in for the host's API: the loaded extensions and their interactor modules.
package com.obvezo.core.extension.manager;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExtensionManager {
    private final Map<String, ExtensionDescriptor> extensions = new LinkedHashMap<>();

    /** Null when not loaded. */
    public ExtensionDescriptor getExtension(String id) { return extensions.get(id); }

    void add(ExtensionDescriptor extension) { extensions.put(extension.getId(), extension); }

    /** The module's messages come from the loaded extension whose spec lists the module. */
    public ModuleDescriptor getModuleDescriptor(String moduleId) {
        for (ExtensionDescriptor extension : extensions.values()) {
            if (extension.getModules().contains(moduleId)) return new ModuleDescriptor(extension);
        }
        return new ModuleDescriptor(null);
    }
}
