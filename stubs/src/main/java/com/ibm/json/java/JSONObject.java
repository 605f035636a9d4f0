// Stand-in for the JSON library: a JSON object, handed on to json-simple.
package com.ibm.json.java;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.Map;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/** A JSON object (a map); {@code toString()} gives its JSON text. */
public class JSONObject extends org.json.simple.JSONObject {
    private static final long serialVersionUID = 1L;

    /** Nested objects and arrays come back as this package's types too. */
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        public Map createObjectContainer() {
            return new JSONObject();
        }

        public List creatArrayContainer() {
            return new JSONArray();
        }
    };

    /** Reads one JSON object; anything else, or bad JSON, throws IOException. */
    public static JSONObject parse(Reader reader) throws IOException {
        Object value;
        try {
            value = new JSONParser().parse(reader, CONTAINERS);
        } catch (ParseException e) {
            throw new IOException("Bad JSON: " + e, e);
        }
        if (!(value instanceof JSONObject)) {
            throw new IOException("The JSON text is not an object");
        }
        return (JSONObject) value;
    }
}
