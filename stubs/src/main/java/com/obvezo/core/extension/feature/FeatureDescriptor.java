// Stand-in for the host's API: a node type, read from its extension's spec.
package com.obvezo.core.extension.feature;

import com.obvezo.core.extension.manager.ExtensionDescriptor;
import com.obvezo.core.property.DefaultProperties;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.EnumProperty;
import com.obvezo.core.property.descriptor.FieldNameProperty;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.framework.common.core.CFEnum;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.core.ValueType;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FeatureDescriptor {
    private final ExtensionDescriptor extension;
    private final JSONObject spec;

    public FeatureDescriptor(ExtensionDescriptor extension, JSONObject spec) {
        this.extension = extension;
        this.spec = spec;
    }

    public String getId() { return (String) spec.get("id"); }

    public ExtensionDescriptor getExtension() { return extension; }

    /** The node's raw JSON. */
    public JSONObject getSpec() { return spec; }

    /** True unless the spec says "output": "replace". */
    public boolean extendsInput() { return !"replace".equals(spec.get("output")); }

    /** The spec of one property, or null. */
    public JSONObject propertySpec(String property) {
        JSONArray properties = (JSONArray) spec.get("properties");
        if (properties != null) {
            for (Object p : properties) {
                if (property.equals(((JSONObject) p).get("name"))) return (JSONObject) p;
            }
        }
        return null;
    }

    /** Every property of the spec with its default value. */
    public DefaultProperties defaultProperties() {
        DefaultProperties properties = new DefaultProperties();
        JSONArray specs = (JSONArray) spec.get("properties");
        if (specs != null) {
            for (Object p : specs) {
                JSONObject propertySpec = (JSONObject) p;
                properties.setProperty((String) propertySpec.get("name"), convert((String) propertySpec.get("name"), propertySpec, propertySpec.get("default")));
            }
        }
        return properties;
    }

    /**
     * Text to the property's typed value. list: JSON array or comma-separated; structures: JSON
     * array of rows, each an array (attribute order) or an object (by attribute name).
     */
    public Object toValue(String property, String text) {
        JSONObject propertySpec = propertySpec(property);
        if (propertySpec == null) return text;
        String type = (String) propertySpec.get("type");
        Object json = text;
        if (("list".equals(type) || "structures".equals(type)) && text != null && text.trim().startsWith("[")) {
            try {
                json = new JSONParser().parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("bad JSON for " + property + ": " + e);
            }
        }
        return convert(property, propertySpec, json);
    }

    /** The values of an enum property (value = index, label = text). */
    public CFEnum[] enumValues(String property) {
        JSONObject propertySpec = propertySpec(property);
        return propertySpec == null ? new CFEnum[0] : enumValues(propertySpec);
    }

    private static CFEnum[] enumValues(JSONObject propertySpec) {
        JSONArray values = (JSONArray) propertySpec.get("values");
        if (values == null) return new CFEnum[0];
        CFEnum[] result = new CFEnum[values.size()];
        for (int i = 0; i < result.length; i++) result[i] = new CFEnum(i, String.valueOf(values.get(i)));
        return result;
    }

    /** The row definition of a structures property, or null. */
    public DefaultStructureDefinition structureDefinition(String property) {
        JSONObject propertySpec = propertySpec(property);
        if (propertySpec == null || propertySpec.get("attributes") == null) return null;
        Object name = propertySpec.get("structure");
        DefaultStructureDefinition definition = new DefaultStructureDefinition(name == null ? property : (String) name, ValueType.STRUCTURE);
        for (Object a : (JSONArray) propertySpec.get("attributes")) {
            JSONObject attribute = (JSONObject) a;
            String attributeName = (String) attribute.get("name");
            String type = String.valueOf(attribute.get("type"));
            if (type.equals("integer")) definition.addAttribute(new IntegerProperty(attributeName));
            else if (type.equals("enum")) definition.addAttribute(new EnumProperty(attributeName, enumValues(attribute)));
            else if (type.equals("field")) definition.addAttribute(new FieldNameProperty(attributeName));
            else definition.addAttribute(new StringProperty(attributeName));
        }
        return definition;
    }

    /** One attribute value of a structures property (text or JSON value) as the attribute's type. */
    public Object attributeValue(String property, int index, Object raw) {
        JSONObject attribute = (JSONObject) ((JSONArray) propertySpec(property).get("attributes")).get(index);
        return convert(property + "." + attribute.get("name"), attribute, raw);
    }

    private Object convert(String property, JSONObject propertySpec, Object json) {
        String type = String.valueOf(propertySpec.get("type"));
        switch (type) {
            case "string":
            case "field":
                return json == null ? "" : json.toString();
            case "boolean":
                return json instanceof Boolean ? json : Boolean.valueOf(json == null ? "false" : json.toString().trim());
            case "integer":
                return json instanceof Number ? (Object) ((Number) json).intValue() : Integer.valueOf(json == null ? "0" : json.toString().trim());
            case "double":
                return json instanceof Number ? (Object) ((Number) json).doubleValue() : Double.valueOf(json == null ? "0" : json.toString().trim());
            case "enum": {
                CFEnum[] values = enumValues(propertySpec);
                if (json == null) return values.length == 0 ? null : values[0];
                for (CFEnum value : values) if (value.getLabel().equals(json.toString())) return value;
                throw new IllegalArgumentException("'" + json + "' is not a value of " + property + " " + propertySpec.get("values"));
            }
            case "list": {
                List<Object> list = new ArrayList<>();
                if (json instanceof List) {
                    for (Object item : (List<?>) json) list.add(String.valueOf(item));
                } else if (json != null && !json.toString().trim().isEmpty()) {
                    for (String item : json.toString().split(",")) list.add(item.trim());
                }
                return list;
            }
            case "structures": {
                List<Structure> rows = new ArrayList<>();
                if (!(json instanceof List)) return rows;
                DefaultStructureDefinition definition = structureDefinition(property);
                JSONArray attributes = (JSONArray) propertySpec.get("attributes");
                for (Object row : (List<?>) json) {
                    Object[] values = new Object[attributes.size()];
                    for (int i = 0; i < values.length; i++) {
                        Object raw = row instanceof List ? (i < ((List<?>) row).size() ? ((List<?>) row).get(i) : null)
                                : ((JSONObject) row).get(((JSONObject) attributes.get(i)).get("name"));
                        values[i] = attributeValue(property, i, raw);
                    }
                    rows.add(new DefaultStructure(definition, values));
                }
                return rows;
            }
            default:
                return json;
        }
    }
}
