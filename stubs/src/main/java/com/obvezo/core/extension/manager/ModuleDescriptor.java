// Stand-in for the host's API: an interactor module and its messages.
package com.obvezo.core.extension.manager;

import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.session.Session;

public class ModuleDescriptor {
    private final ExtensionDescriptor extension;

    ModuleDescriptor(ExtensionDescriptor extension) {
        this.extension = extension;
    }

    /** Strings of the extension listing this module; every key missing when no extension lists it. */
    public ResourceProvider newResourceProvider(Session session) {
        return extension == null ? key -> null : extension.newResourceProvider(session);
    }
}
