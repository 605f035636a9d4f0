// Stand-in for the host's API: receives interactor messages.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.extension.interaction.InteractorEvent;

public interface InteractorListener {
    void onInteractorEvent(InteractorEvent event);
}
