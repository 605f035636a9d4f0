package com.obvezo.extension.stb.util;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Extension;
import com.obvezo.framework.common.extension.ExtensionContext;
import com.obvezo.framework.common.extension.ExtensionEvent;
import com.obvezo.framework.common.extension.spi.ExtensionPeer;

/**
 * A class to default the implementation of the ExtensionPeer interface.
 */
public class DefaultExtensionPeer implements ExtensionPeer {

	/**
	 * Both fields stay null until initExtension runs, so the getters return null before that.
	 */
	private Extension extension;
	private Application application;

	/**
	 * Initializes the extension peer by storing the extension and the application.
	 * @param extension the current extension;
	 * @param application the current application;
	 * @param extensionProperties the extension properties;
	 * @param extensionContext the extension context;
	 * @see com.obvezo.framework.common.extension.spi.ExtensionPeer#initExtension
	 */
	public void initExtension(Extension extension, Application application, Properties extensionProperties, ExtensionContext extensionContext) {
		// Only the extension and the application are kept; the properties and context arguments
		// are not stored.
		this.extension = extension;
		this.application = application;
	}

	/** Disposes the current extension peer */
	public void disposeExtension() {
	}

	/** Not implemented in default implementation.
	 * @see com.obvezo.framework.common.extension.spi.ExtensionPeer#onExtensionEvent(com.obvezo.framework.common.extension.ExtensionEvent)
	 */
	public void onExtensionEvent(ExtensionEvent event) {
	}

	/**
	 * Returns the current application
	 * @return the current application
	 */
	public Application getApplication() {
		return application;
	}

	/**
	 * Returns the current extension
	 * @return the current extension
	 */
	public Extension getExtension() {
		return extension;
	}

}
