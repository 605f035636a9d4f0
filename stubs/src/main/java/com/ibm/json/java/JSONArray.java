// Stand-in for the JSON library: a JSON array, handed on to json-simple.
package com.ibm.json.java;

/** A JSON array (a list); {@code toString()} gives its JSON text. */
public class JSONArray extends org.json.simple.JSONArray {
    private static final long serialVersionUID = 1L;
}
