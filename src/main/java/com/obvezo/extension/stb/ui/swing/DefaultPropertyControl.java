package com.obvezo.extension.stb.ui.swing;

import com.obvezo.extension.stb.util.Copyright;
import com.obvezo.extension.stb.util.DefaultPeer;
import com.obvezo.extension.stb.util.DefaultUIPeer;
import com.obvezo.extension.stb.util.UIHelper;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Container;

import javax.swing.JComponent;

/**
 * This is the default implementation of a Swing PropertyControl. To make use of this default
 * PropertyControl, inherit from this class and override any of its methods.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Acme\r\n" + "\r\n"
        + "Acme SPSS Products: Modeler Common\r\n" + "\r\n" + "\u00a9 Copyright Acme Corp. 2013\r\n" + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n"
        + "Schedule Contract with Acme Corp.\r\n" + "\r\n")
public abstract class DefaultPropertyControl<UIPeerType extends DefaultPeer<?>> implements PropertyControl {
    // The property name
    private String propertyName = null;
    // The properties applicable to this Control
    private Properties properties = null;
    private PropertyControlContext context;
    private UIPeerType uiPeer;

    public void setUIPeer(DefaultUIPeer uiPeer) {
        // The cast is unchecked. A peer of the wrong type is only caught later, as a
        // ClassCastException where getUIPeer's result is used as UIPeerType.
        this.uiPeer = (UIPeerType) uiPeer;
    }

    public UIPeerType getUIPeer() {
        return this.uiPeer;
    }

    /**
     * Initialize the control
     */
    public void initControl(String propertyName, Properties properties, PropertyControlContext context) {
        // UIHelper gets the resource provider before subclass init runs, so initUIComponents can
        // use it.
        UIHelper.setSwingResourceProvider(context.getExtensionObjectUI().getSwingResourceProvider());
        // Fields are assigned before the subclass hooks run, so initUIComponents and
        // addUIComponents can read the property name, properties and context.
        this.propertyName = propertyName;
        this.properties = properties;
        this.context = context;
        initUIComponents();
        addUIComponents();
    }

    /**
     * Subclasses define their UI components by overriding this method.
     */
    protected abstract void initUIComponents();

    /**
     * Subclasses add their UI components to the main panel by overriding this method.
     */
    protected abstract void addUIComponents();

    /**
     * The panel exists from construction, so addUIComponents always has a container to add to.
     */
    private DefaultControlPanel mainPanel = new DefaultControlPanel(""); // this is the main panel associated with the
                                                                         // control;

    private Object oldValue;

    public DefaultControlPanel getMainPanel() {
        return mainPanel;
    }

    protected Object getOldControlValue() {
        return oldValue;
    }

    protected void setOldControlValue(Object value) {
        oldValue = value;
    }

    /**
     * No-op by default; subclasses override to react to data model changes.
     */
    public void dataModelUpdated(DataModel dataModel) {

    }

    public void disposeControl() {
    }

    /**
     * Returns the control components
     */

    public JComponent getUIComponent() {
        return getMainPanel();
    }

    /**
     * Starts false. The flag is only stored; the Swing components' own enabled state is not
     * changed here.
     */
    private boolean enabled = false;

    /*
     * @see com.obvezo.framework.ui.swing.spi.PropertyControl#isControlEnabled()
     */
    public boolean isControlEnabled() {
        return enabled;
    }

    /*
     * @see com.obvezo.framework.ui.swing.spi.PropertyControl#setControlEnabled(boolean)
     */
    public void setControlEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Allow subclasses to trigger a control value change event from within their individual uiControl components.
     *
     * @param value
     *            the proposed new value of the control.
     */
    public void fireControlValueChanged(Object value) {
        // Compares references, not equals(). An equal but distinct object still notifies. The old
        // value is not updated here, and context is set only by initControl.
        if (value != getOldControlValue()) {
            context.notifyControlValueChanged(propertyName);
        }
    }

    /**
     * Returns the top-level ancestor of the main panel.
     *
     * @see javax.swing.JComponent#getTopLevelAncestor()
     */
    public Container getTopLevelAncestor() {
        return getMainPanel().getTopLevelAncestor();
    }

    /**
     * Returns the name of the property this control is bound to
     */
    public String getPropertyName() {
        return this.propertyName;
    }

}
