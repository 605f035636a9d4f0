// Stand-in for the host's API: a message an interactor sends to its listener.
package com.obvezo.framework.common.extension.interaction;

public interface InteractorEvent {
    /** UTF-8 bytes, e.g. an Error XML. */
    byte[] getMessage();

    Interactor getInteractor();
}
