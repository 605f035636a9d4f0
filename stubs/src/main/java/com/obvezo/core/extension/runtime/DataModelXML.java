// Stand-in for the host's API: writes a data model as XML (<DataModel><Field .../></DataModel>).
package com.obvezo.core.extension.runtime;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;

import java.io.OutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DataModelXML {
    private static final DataModelXML INSTANCE = new DataModelXML();

    public static DataModelXML getInstance() { return INSTANCE; }

    /** One Field element per field: name, displayLabel (the name when unset), storage, measure, role. */
    public static Element getDataModelXML(DataModel dataModel, boolean flag) {
        Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
        Element root = document.createElement("DataModel");
        document.appendChild(root);
        for (int i = 0; i < dataModel.getFieldCount(); i++) {
            Field field = dataModel.getField(dataModel.getFieldName(i));
            Element element = document.createElement("Field");
            String name = field.getFieldName();
            String label = field.getFieldLabel();
            element.setAttribute("name", name);
            element.setAttribute("displayLabel", label == null || label.isEmpty() ? name : label);
            element.setAttribute("storage", nameOf(field.getFieldStorage()));
            element.setAttribute("measure", nameOf(field.getFieldMeasurement()));
            element.setAttribute("role", nameOf(field.getFieldRole()));
            root.appendChild(element);
        }
        return root;
    }

    private static String nameOf(Enum<?> value) { return value == null ? "" : value.name(); }

    /** Writes the element as a UTF-8 XML document. */
    public void writeDocument(OutputStream out, Element element) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.transform(new DOMSource(element), new StreamResult(out));
    }
}
