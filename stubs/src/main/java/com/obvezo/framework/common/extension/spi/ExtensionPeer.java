// Stand-in for the host's API: the extension's own object behind a whole extension.
package com.obvezo.framework.common.extension.spi;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.Extension;
import com.obvezo.framework.common.extension.ExtensionContext;
import com.obvezo.framework.common.extension.ExtensionEvent;

public interface ExtensionPeer {
    void initExtension(Extension extension, Application application, Properties extensionProperties, ExtensionContext extensionContext);

    void disposeExtension();

    void onExtensionEvent(ExtensionEvent event);
}
