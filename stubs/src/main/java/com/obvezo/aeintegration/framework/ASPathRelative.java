// Stand-in for the host's API: a path on the analytic server, relative to the run's root.
package com.obvezo.aeintegration.framework;

public class ASPathRelative {
    private final String path;

    public ASPathRelative(String path) {
        this.path = path;
    }

    public String asString() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
