// Stand-in for the host's API: a keyed set of byte entries attached to a node.
package com.obvezo.framework.common.container;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

public interface Container {
    /** An entry name; toString() gives the name. */
    interface Key {
    }

    boolean isEmpty();

    /** All entries one after the other. */
    InputStream getContentFromInputStream() throws IOException;

    InputStream getContentFromInputStream(Key key) throws IOException;

    Iterator<Key> getKeyIterator();
}
