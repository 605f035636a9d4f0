// Stand-in for the host's API: the result of downloading a container from the analytic server.
package com.obvezo.aeintegration.framework;

import com.obvezo.framework.common.container.Container;

public interface ContainerDownload {
    Container getDownloadedContainer();
}
