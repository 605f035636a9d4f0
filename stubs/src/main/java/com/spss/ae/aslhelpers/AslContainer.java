// Stand-in for the analytic server's ASL helpers: a named container at a server path.
package com.spss.ae.aslhelpers;

/** A function's input or output container: its name in the function and its path on the server. */
public class AslContainer {
    private final String name;
    private final String path;

    AslContainer(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
