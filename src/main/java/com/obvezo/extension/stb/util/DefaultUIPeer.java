package com.obvezo.extension.stb.util;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.extension.stb.ui.swing.DefaultPropertyControl;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.spi.ExtensionObjectPeer;
import com.obvezo.framework.common.session.SessionCallbackRequest;
import com.obvezo.framework.common.session.SessionCallbackType;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.PropertyControl;

import java.util.Set;

/**
 * Default Swing UI peer. Gives access to the extension object UI, its feature,
 * property controls and UI session.
 *
 */
@SuppressWarnings("unchecked")
public class DefaultUIPeer extends DefaultPeer implements ExtensionObjectSwingUIPeer {
    
   /**
    * Both are set in initSwingUI and are null before it runs.
    */
   private UIHelper uiHelper = null;
   private ExtensionObjectSwingUI extensionObjectSwingUI;

   public UIHelper getUIHelper() {
      return uiHelper;
   }
   
	/**
	 * Reads the feature from the UI rather than the field DefaultPeer fills. It therefore depends
	 * on initSwingUI having run, not on initExtensionObject.
	 */
	@Override
	public FeatureImpl getFeature() {
		return (FeatureImpl) getUI().getExtensionObject();
	}

	public ExtensionObjectSwingUI getUI() {
		return extensionObjectSwingUI;
	}
    
	private SwingResourceProvider getSwingResourceProvider() {
		return getUI().getSwingResourceProvider();
	}

	/**
	 * The feature's own peer, which may be a different object from this UI peer.
	 */
	public ExtensionObjectPeer getPeer() {
		return getFeature().getExtensionObjectPeer();
	}
    
	/**
	 * Initializes the UI peer instance and hands the resource provider to UIHelper.
	 *
	 * @param extensionObjectSwingUI Access to the extension object UI.
	 * @param properties key/value pairs used to initialize the UI peer.
	 * @param extensionObjectSwingUIContext Context for the UI peer.
	 * @see com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer#initSwingUI
	 */
	@Override
	public void initSwingUI(ExtensionObjectSwingUI extensionObjectSwingUI, Properties properties, ExtensionObjectSwingUIContext extensionObjectSwingUIContext) {
		// Must be stored before getSwingResourceProvider is called, because that method reads it
		// through getUI.
		this.extensionObjectSwingUI = extensionObjectSwingUI;
		this.uiHelper = new UIHelper();
		// UIHelper keeps only the first provider it is given, so later UI peers do not replace it.
		UIHelper.setSwingResourceProvider(getSwingResourceProvider());
	}

	/**
	 * Called when the UI is destroyed. Does nothing by default.
	 */
	public void disposeSwingUI() {
        
	}
    
	/**
	 * Processes a SwingUIEvent. No event type is handled by default.
	 * @param evt the SwingUIEvent instance.
	 */
	public void onSwingUIEvent(SwingUIEvent evt) {
		// Events arriving before initSwingUI has stored the UI are ignored.
		if (extensionObjectSwingUI != null) {
			switch(evt.getEventType()) {
				default:
					break;

			}
		}
	}

	public void handleAction(String action, String button, Properties props){	
		
	}

	@SuppressWarnings("rawtypes")
	protected DefaultPropertyControl initDefaultPropertyControl(String propertyName) {
		// Throws ClassCastException if the control for this name is not a DefaultPropertyControl.
		// It is then linked back to this peer.
		DefaultPropertyControl propCtrl = (DefaultPropertyControl)getPropertyControl(propertyName);
		propCtrl.setUIPeer(this);
		return propCtrl;
	}

	@SuppressWarnings("rawtypes")
	public PropertyControl getPropertyControl(String propertyName) {
		return getUI().getPropertyControl(propertyName);
	}

	public UISession getUISession() {
		return extensionObjectSwingUI.getSwingResourceProvider().getUISession();
	}

	/**
	 * Callback request asking the session to open native help. Only the link is handed over as the
	 * request, and the property methods store nothing.
	 */
	public static class HelpRequest implements SessionCallbackRequest{

		private String link;
		private ExtensionObject extensionObject;
		
		public HelpRequest(String link, ExtensionObject extensionObject){
			this.link = link;
			this.extensionObject = extensionObject;
		}
		
		public Object getRequest(){
			return link;
		}
		
		public void setProperties(Properties properties){
			
		}

		public void setProperty(String propertyName, Object value) {
			
		}

		public boolean containsProperty(String propertyName) {
			return false;
		}

		public Object getProperty(String propertyName) {
			return null;
		}

		public Set<String> propertyNames() {
			// Callers get null here, not an empty set.
			return null;
		}

		public int size() {
			return 0;
		}

		public SessionCallbackType getCallbackType() {
			return SessionCallbackType.invoke_native_help;
		}
		
	}
	
   /**
    * Convenience method used to display help for the extension object.
    * @param extensionObject The extension object whose help should be displayed.
    * @param uiSession The UI session
    * @param helpLink The help link to display
    */
	public static void requestDisplayHelp(ExtensionObject extensionObject, UISession uiSession, String helpLink){
		uiSession.handleCallback(new HelpRequest(helpLink, extensionObject), null);
	}

}
