/*
 * Wraps an interactor obtained from an extension feature so callers can exchange text requests and
 * replies. The text is carried as UTF-8 bytes. request reaches the interactor through
 * getInteractor, which creates and initializes it on first use and caches it in the interactor
 * field. dispose and reset tear it down and clear that field, so the next request builds a fresh
 * one. Caught failures are printed and yield an empty string rather than propagating.
 */
package com.obvezo.utilities.interaction;

import com.obvezo.framework.common.PaswException;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.common.extension.Feature;
import com.obvezo.framework.common.extension.interaction.Interactor;
import com.obvezo.framework.common.extension.spi.InteractorListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class InteractorImpl {

    private static final String ENCODING = "UTF-8";

    private ExtensionObject feature;
    private String interactorID;
    private InteractorListener listener;
    private Interactor interactor;

    public InteractorImpl(ExtensionObject feature, String interactorID, InteractorListener listener) {
        this.feature = feature;
        this.interactorID = interactorID;
        this.listener = listener;
    }

    public String request(String requestName, Properties properties, String data) {
        // The empty string is returned when no interactor can be initialized, when the reply is
        // null, or when a caught exception occurs.
        String result = "";
        try {
            if (getInteractor() == null) return result;
            // The interactor derives its own properties from the caller's before the request. The
            // request text is then encoded as UTF-8, and the reply is decoded the same way.
            Properties componentProps = getInteractor().getInteractorProperties(properties);
            byte[] replyContent = getInteractor().request(requestName, componentProps, data.getBytes(ENCODING));
            if (replyContent != null) {
                result = new String(replyContent, ENCODING);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (PaswException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void dispose() {
        if (interactor != null) {
            try {
                interactor.disposeInteractor();
            } catch (PaswException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The field is cleared even when disposal throws, so a later getInteractor call
            // creates a new interactor instead of reusing the disposed one.
            interactor = null;
        }
    }

    public void reset() {
        if (interactor != null) {
            try {
                interactor.disposeInteractor();
            } catch (PaswException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // This does the same teardown as dispose, so after a reset the next request
            // initializes a new interactor.
            interactor = null;
        }
    }

    /**
     * Creates and initializes the interactor lazily on first use; returns null if initialization
     * throws, and the next call tries again.
     */
    private Interactor getInteractor() {
        if (interactor == null) {
            interactor = getFeature().newInteractor(interactorID, listener);
            try {
                interactor.initInteractor();
            } catch (PaswException e) {
                e.printStackTrace();
                interactor = null;
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                interactor = null;
                return null;
            }
            return interactor;
        } else {
            return interactor;
        }
    }

    private Feature getFeature() {
        // The cast requires the constructor's ExtensionObject to be a Feature; otherwise the first
        // getInteractor call throws ClassCastException.
        return (Feature) feature;
    }
}
