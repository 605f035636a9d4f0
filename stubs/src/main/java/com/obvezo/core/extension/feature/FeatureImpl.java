// Stand-in for the host's API: a node instance with properties, containers, inputs and its peer.
package com.obvezo.core.extension.feature;

import com.obvezo.core.container.ContainerSetEvent;
import com.obvezo.core.container.ContainerSetListener;
import com.obvezo.core.container.ContainerSetProvider;
import com.obvezo.core.datamodel.DataModelImpl;
import com.obvezo.core.datamodel.InputsImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.core.session.SessionImpl;
import com.obvezo.framework.common.container.Container;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.data.MultiInputsDataModelProvider;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.data.DataModelOperation;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.common.extension.spi.OutputDataModelProvider;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeatureImpl implements Feature, ContainerSetProvider {
    private final FeatureDescriptor descriptor;
    private final SessionImpl session;
    private final DefaultProperties properties;
    private final Map<String, Container> containers = new LinkedHashMap<>();
    private final List<PropertySetListener> propertySetListeners = new CopyOnWriteArrayList<>();
    private final List<DataModelListener> dataModelListeners = new CopyOnWriteArrayList<>();
    private final List<ContainerSetListener> containerSetListeners = new CopyOnWriteArrayList<>();
    private MultiInputsDataModelProvider inputs = new InputsImpl();
    private ExtensionObjectPeer peer;

    /** Properties from the spec defaults; then creates the spec's "peer" and initializes it. */
    public FeatureImpl(FeatureDescriptor descriptor, SessionImpl session) {
        this.descriptor = descriptor;
        this.session = session;
        this.properties = descriptor.defaultProperties();
        String peerClass = (String) descriptor.getSpec().get("peer");
        if (peerClass != null) {
            peer = (ExtensionObjectPeer) ExtensionDescriptor.newInstance(peerClass);
            peer.initExtensionObject(this, properties, null);
        }
    }

    public FeatureDescriptor getFeatureDescriptor() { return descriptor; }

    /** The host has no execution task object; always null. */
    public Object getExecutionTask() { return null; }

    /** Null when the spec names no peer. */
    public ExtensionObjectPeer getExtensionObjectPeer() { return peer; }

    public SessionImpl getSession() { return session; }

    public Object getProperty(String name) { return properties.getProperty(name); }

    /** Sets the value and tells the PropertySetListeners (the event holds only this property). */
    public void setProperty(String name, Object value) {
        properties.setProperty(name, value);
        DefaultProperties changed = new DefaultProperties();
        changed.setProperty(name, value);
        PropertySetEvent event = new PropertySetEvent(this, changed);
        for (PropertySetListener listener : propertySetListeners) listener.propertySetChanged(event);
    }

    /** The live properties. */
    public Properties getProperties() { return properties; }

    public void addPropertySetListener(PropertySetListener listener) { propertySetListeners.add(listener); }

    public void addDataModelListener(DataModelListener listener) { dataModelListeners.add(listener); }

    public void addContainerSetListener(ContainerSetListener listener) { containerSetListeners.add(listener); }

    public void removeContainerSetListener(ContainerSetListener listener) { containerSetListeners.remove(listener); }

    public Container getContainer(String name) { return containers.get(name); }

    public void setContainer(String name, Container container) {
        containers.put(name, container);
        ContainerSetEvent event = new ContainerSetEvent(this, Collections.singletonList(name));
        for (ContainerSetListener listener : containerSetListeners) listener.containerChanged(event);
    }

    public Set<String> getContainerNames() { return new LinkedHashSet<>(containers.keySet()); }

    /**
     * Connects new inputs: tells the DataModelListeners (dataModelChanged, onInputDataModelChanged)
     * and sends the peer an inputDataModelChanged event.
     */
    public void setInputs(MultiInputsDataModelProvider inputs) {
        this.inputs = inputs;
        DataModel input = inputs.getDataModel();
        for (DataModelListener listener : dataModelListeners) {
            listener.dataModelChanged(new DataModelEvent(this, input));
            listener.onInputDataModelChanged(input);
        }
        fireEvent(ExtensionObjectEvent.EventType.inputDataModelChanged, input);
    }

    public MultiInputsDataModelProvider getInputDataModelProvider() { return inputs; }

    /** Sends the peer an event (for serverPreExecution the data is normally the peer itself). */
    public void fireEvent(ExtensionObjectEvent.EventType type, Object data) {
        if (peer != null) peer.onExtensionObjectEvent(new ExtensionObjectEvent(this, type, data));
    }

    /**
     * The peer's data model operations applied to the input fields ("output": "extend") or to no
     * fields ("replace"); the input itself when the peer computes no output model.
     */
    public DataModel getOutputDataModel() {
        DataModel input = inputs.getDataModel();
        if (!(peer instanceof OutputDataModelProvider)) return input;
        List<DataModelOperation> operations = ((OutputDataModelProvider) peer).getDataModelOperations(input, properties);
        DataModelImpl base = descriptor.extendsInput() ? new DataModelImpl(input) : new DataModelImpl();
        return base.apply(operations);
    }

    public Interactor newInteractor(String interactorId, InteractorListener listener) {
        return session.newInteractor(this, interactorId, listener);
    }

    public String getLocalizedMessage(String key) { return getLocalizedMessage(key, null); }

    /** From the extension's bundle (MessageFormat when there are arguments); the key when missing. */
    public String getLocalizedMessage(String key, Object[] args) {
        String pattern = descriptor.getExtension().newResourceProvider(session).getString(key);
        if (pattern == null) return key;
        return args == null || args.length == 0 ? pattern : MessageFormat.format(pattern, args);
    }

    public String getExtensionID() { return descriptor.getExtension().getId(); }

    /** The node id (the R peers compare it with their node ids). */
    public String getDisplayLabel() { return descriptor.getId(); }

    public String getExtensionObjectID() { return descriptor.getId(); }

    @Override
    public String toString() { return descriptor.getId(); }
}
