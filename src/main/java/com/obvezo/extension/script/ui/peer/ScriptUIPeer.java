/*
 * The peer is built before its Swing UI exists, so initSwingUI must run first: it creates the
 * handler and subscribes to the extension object's container set. From then on, every container
 * change turns into one "updateContainer" action per container name. Swing events and toolbar or
 * menu actions pass straight through to the same handler. disposeSwingUI ends the subscription.
 * Interactor events are accepted and ignored.
 */
package com.obvezo.extension.script.ui.peer;

import com.obvezo.core.container.ContainerSetEvent;
import com.obvezo.core.container.ContainerSetListener;
import com.obvezo.core.container.ContainerSetProvider;
import com.obvezo.extension.script.ui.swing.ActionHandler;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;

import java.util.Iterator;

/**
 * Swing peer for the script extension. Forwards actions, Swing UI events and
 * container updates to an {@link ActionHandler}.
 */
public class ScriptUIPeer implements ExtensionObjectSwingUIPeer, InteractorListener, ContainerSetListener {
	
    private ActionHandler actionHandler = null;
    private ContainerSetProvider containerSetProvider = null;
    /**
     * Action name sent for each changed container; ActionHandler.handleAction matches the same
     * literal and treats the componentId as a container id to refresh.
     */
    public static final String UPDATE_CONTAINER = "updateContainer";


    @Override
    public void initSwingUI(final ExtensionObjectSwingUI extensionObjectSwingUI, final Properties optionsMetaData,
            final ExtensionObjectSwingUIContext context) {
    	// The handler must exist before the listener is registered below, because
    	// container events go straight to actionHandler with no null check. The extension object
    	// must implement ContainerSetProvider, or the cast throws ClassCastException.
    	actionHandler = new ActionHandler(extensionObjectSwingUI);
    	containerSetProvider = (ContainerSetProvider) extensionObjectSwingUI.getExtensionObject();
    	containerSetProvider.addContainerSetListener(this);
    }

    /**
     * @see InteractorListener
     */
    public void onInteractorEvent(final InteractorEvent event) {
    }

    @Override
    public void disposeSwingUI() {
        // The field is still null if initSwingUI never ran, so dispose without init does nothing;
        // removing the listener stops the provider from calling containerChanged on a peer whose
        // UI is gone.
        if (containerSetProvider != null) {
            containerSetProvider.removeContainerSetListener(this);
        }
    }
    
	/**
	 * Same per-name dispatch as containerChanged, for callers that invoke it directly; it needs
	 * initSwingUI first, since actionHandler is dereferenced without a check.
	 */
	public void updateContainer(ContainerSetEvent event) {
        Iterator<String> containerIt = event.getContainerNames().iterator();
        while (containerIt.hasNext()) {
        	actionHandler.handleAction(UPDATE_CONTAINER, containerIt.next());
        }		
	}
    
    @Override
	public void containerChanged(ContainerSetEvent event) {
        // Each name in the event becomes its own action, in the collection's iteration order; e.g.
        // names "out" and "err" give two handleAction calls refreshing two panels, and an empty
        // collection does nothing.
        Iterator<String> containerIt = event.getContainerNames().iterator();
        while (containerIt.hasNext()) {
        	actionHandler.handleAction(UPDATE_CONTAINER, containerIt.next());
        }		
	}    

    @Override
    public void onSwingUIEvent(final SwingUIEvent event) {
        // Events that arrive before initSwingUI are dropped here rather than throwing.
        if(actionHandler!=null)
        	actionHandler.onSwingUIEvent(event);
    }


    @Override
    public void handleAction(String actionId, String componentId, Properties actionProperties) {
        // Actions that arrive before initSwingUI are ignored; only the action and component ids
        // reach the handler.
        if (actionHandler != null) {
        	actionHandler.handleAction(actionId, componentId);
        }
    }
}
