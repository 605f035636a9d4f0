package com.obvezo.extension.stb.util;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.property.PropertySetEvent;
import com.obvezo.core.property.PropertySetListener;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelEvent;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.ExtensionObjectContext;
import com.obvezo.framework.common.extension.ExtensionObjectEvent;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;

/**
 * Default extension object peer. Keeps the current feature, listens to its data model
 * and property set, and leaves all callbacks empty.
 */
public class DefaultPeer<ExtensionPeerType extends DefaultExtensionPeer> implements ExtensionObjectPeer, PropertySetListener, DataModelListener {

	/**
	 * Set only by initExtensionObject. Until then getProperty, setProperty and getExtension throw
	 * NullPointerException unless a subclass overrides getFeature.
	 */
	private FeatureImpl feature;


	/**
	 * Returns the current feature.
	 * @return the current feature.
	 */
	public Feature getFeature() {
		return feature;
	}

	/**
	 * Convenience method used to get feature properties.
	 * @param propertyName the name of the property
	 * @return the value of the property; null if property not found
	 */
	public Object getProperty(String propertyName) {
		return getFeature().getProperty(propertyName);
	}
	
	/**
	 * Convenience method used to set feature properties.
	 * @param propertyName the name of the property
	 * @param value the value of the property
	 */
	public void setProperty(String propertyName, Object value) {
		getFeature().setProperty(propertyName, value);
	}

	/**
	 * Convenience method which returns the extension peer.
	 * @return the extension peer.
	 */
	@SuppressWarnings("unchecked")
	public ExtensionPeerType getExtensionPeer() {
		// The cast is unchecked under erasure, so a peer of the wrong type surfaces as
		// ClassCastException where the caller uses the result.
		return (ExtensionPeerType) getExtension().getExtensionPeer();
	}

	/**
	 * Convenience method which returns the extension descriptor.
	 * @return the current extension descriptor.
	 */
	public ExtensionDescriptor getExtension() {
		// Goes through getFeature, so an override such as DefaultUIPeer's supplies the feature.
		// The cast fails if that override returns something other than a FeatureImpl.
		FeatureImpl featureImpl = (FeatureImpl) getFeature();
		return featureImpl.getFeatureDescriptor().getExtension();
	}

	/**
	 * Initializes the peer and registers it as data model and property set listener.
	 * @param feature the current extension object.
	 * @param extensionProperties the extension properties.
	 * @param extensionObjectContext the extension object context.
	 * @see com.obvezo.framework.common.extension.spi.ExtensionObjectPeer#initExtensionObject(com.obvezo.framework.common.extension.ExtensionObject, com.obvezo.framework.common.core.Properties, com.obvezo.framework.common.extension.ExtensionObjectContext)
	 */
	public void initExtensionObject(ExtensionObject feature, Properties extensionProperties, ExtensionObjectContext extensionObjectContext) {
		// The framework must pass a FeatureImpl, or this throws ClassCastException. The field is
		// set before registering, so listener callbacks always see a non-null feature.
		this.feature = (FeatureImpl) feature;
		this.feature.addDataModelListener(this);
		this.feature.addPropertySetListener(this);
	}

	/**
	 * Disposes the current peer.
	 * @see com.obvezo.framework.common.extension.spi.ExtensionObjectPeer#disposeExtensionObject()
	 */
	public void disposeExtensionObject() {
	}

	/**
	 * Notifies extension peer of feature level events
	 * @param evt the event.
	 * @see com.obvezo.framework.common.extension.spi.ExtensionObjectPeer#onExtensionObjectEvent(com.obvezo.framework.common.extension.ExtensionObjectEvent)
	 */
	public void onExtensionObjectEvent(ExtensionObjectEvent evt) {
	}

	/**
	 * Empty hooks; subclasses override only the ones they need.
	 */
	public void onReset() {
	}

	/**
	 * Called when the input data model has changed.
	 * @param inputDataModel the input data model.
	 * @see DataModelListener#onInputDataModelChanged
	 */
	public void onInputDataModelChanged(DataModel inputDataModel){
	}

	public void onServerWillDisconnect() {
	}

	public void onServerPreExecution() {
	}

	/**
	 * Callbacks for the listeners registered in initExtensionObject; empty here so that subclasses
	 * react by overriding them.
	 */
	@Override
	public void propertySetChanged(PropertySetEvent e) {
	}

	@Override
	public void dataModelChanged(DataModelEvent e) {
	}
}
