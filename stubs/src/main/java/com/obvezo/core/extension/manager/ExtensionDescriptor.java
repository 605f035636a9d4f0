// Stand-in for the host's API: a loaded extension, read from its spec extensions/<id>.json.
package com.obvezo.core.extension.manager;

import com.obvezo.core.FrameworkApplicationSupportImpl;
import com.obvezo.core.extension.feature.FeatureDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.core.ResourceProvider;
import com.obvezo.framework.common.extension.Extension;
import com.obvezo.framework.common.extension.spi.ExtensionPeer;
import com.obvezo.framework.common.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class ExtensionDescriptor implements Extension {
    private final String id;
    private final ResourceBundle bundle;
    private final List<String> modules = new ArrayList<>();
    private final Map<String, FeatureDescriptor> nodes = new LinkedHashMap<>();
    private Object extensionPeer;

    private ExtensionDescriptor(String id, JSONObject spec) {
        this.id = id;
        String bundleName = spec.containsKey("bundle") ? (String) spec.get("bundle") : "extensions." + id;
        ResourceBundle found;
        try {
            found = ResourceBundle.getBundle(bundleName);
        } catch (MissingResourceException e) {
            found = null;
        }
        this.bundle = found;
        JSONArray moduleIds = (JSONArray) spec.get("modules");
        if (moduleIds != null) for (Object module : moduleIds) modules.add(String.valueOf(module));
        JSONArray nodeSpecs = (JSONArray) spec.get("nodes");
        if (nodeSpecs != null) {
            for (Object node : nodeSpecs) {
                FeatureDescriptor descriptor = new FeatureDescriptor(this, (JSONObject) node);
                nodes.put(descriptor.getId(), descriptor);
            }
        }
    }

    /**
     * Loads the extension from the classpath resource extensions/<id>.json (once per session),
     * creates its "extensionPeer" and calls its initExtension.
     */
    public static ExtensionDescriptor load(String id, SessionImpl session) {
        ExtensionManager manager = ((FrameworkApplicationSupportImpl) session.getApplication().getFrameworkApplicationSupport()).getExtensionManager();
        ExtensionDescriptor loaded = manager.getExtension(id);
        if (loaded != null) return loaded;
        String resource = "extensions/" + id + ".json";
        InputStream in = ExtensionDescriptor.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) throw new IllegalArgumentException("no extension spec " + resource + " on the classpath");
        JSONObject spec;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            spec = (JSONObject) new JSONParser().parse(reader);
        } catch (IOException | ParseException e) {
            throw new IllegalArgumentException("cannot read " + resource + ": " + e, e);
        }
        ExtensionDescriptor extension = new ExtensionDescriptor(id, spec);
        manager.add(extension);
        String peerClass = (String) spec.get("extensionPeer");
        if (peerClass != null) {
            extension.extensionPeer = newInstance(peerClass);
            if (extension.extensionPeer instanceof ExtensionPeer) {
                ((ExtensionPeer) extension.extensionPeer).initExtension(extension, session.getApplication(), new DefaultProperties(), null);
            }
        }
        return extension;
    }

    /** Creates an instance of the named class with its no-argument constructor. */
    public static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + className + ": " + e, e);
        }
    }

    public String getId() { return id; }

    public List<String> getModules() { return Collections.unmodifiableList(modules); }

    /** getString gives null for missing keys. */
    public ResourceProvider newResourceProvider(Session session) {
        return key -> bundle != null && key != null && bundle.containsKey(key) ? bundle.getString(key) : null;
    }

    /** Null when the spec names no extension peer. */
    public Object getExtensionPeer() { return extensionPeer; }

    /** Null when there is no such node. */
    public FeatureDescriptor getNode(String nodeId) { return nodes.get(nodeId); }

}
