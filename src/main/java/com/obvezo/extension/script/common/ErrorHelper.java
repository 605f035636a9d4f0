/*
 * Turns an XML error report into a localized message. The report is parsed into a DOM, its id
 * attribute selects a resource bundle entry, and its Param elements fill numbered placeholders in
 * that entry. Input that does not parse is returned unchanged.
 */
package com.obvezo.extension.script.common;

import com.obvezo.framework.common.core.ResourceProvider;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ErrorHelper {
	private static String ERROR_TAG ="Error";
	private static String ID_ATTRIBUTE="id";
	private static String PARAMETER_NODE="Param";
	
	/**
	 * Param elements are collected in document order from anywhere under the root, and the i-th
	 * one fills placeholder {i}. For example, <Error id="X"><Param>a.txt</Param></Error> with an
	 * X.LABEL of "File {0} missing" gives "File a.txt missing". quoteReplacement keeps $ and \ in
	 * parameter text literal, and placeholders with no matching parameter stay as written.
	 */
	public static String getErrorMessage(ResourceProvider  resourceProvider, String errorContent)
	{
		Document errorDom =  stringToDom(errorContent);
		String details = errorContent;
		if (errorDom != null)
		{
			Element root = errorDom.getDocumentElement();
			String errorId = root.getAttribute(ID_ATTRIBUTE);
			NodeList children = root.getElementsByTagName(PARAMETER_NODE);
			List<String> parameters = new ArrayList<String>();
			for(int i=0; i<children.getLength(); i++)
			{
				Element child = (Element) children.item(i);
				parameters.add(child.getTextContent());
			}
			
			details = getBundleMessage(resourceProvider,errorId);
			for (int i=0; i<parameters.size(); i++) {
				String arg=  "\\{" + i + "\\}";
				details = details.replaceAll(arg, Matcher.quoteReplacement(parameters.get(i)));
			}
		}
		return details;
	}
	
	public static String getBundleMessage(ResourceProvider  resourceProvider, String resourceKey)
	{
		// Looks up resourceKey with the suffix .LABEL. A missing entry becomes an empty string, on
		// which the caller's replacements change nothing.
		String message = resourceProvider.getString(resourceKey + ".LABEL");
		if (message == null) {
			return "";
		}
		return message;
	}
	

    public static Document stringToDom(String xmlString)
    {
        try
        {
          DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
          // DOCTYPE declarations make parsing fail and entity references are not expanded; input
          // with a DOCTYPE reaches the catch block, so getErrorMessage returns the raw text.
          f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
          f.setExpandEntityReferences(false);
          f.setNamespaceAware(true);
          f.setIgnoringElementContentWhitespace(true);
          f.setIgnoringComments(true);
          DocumentBuilder bld = f.newDocumentBuilder();
          InputSource source = new InputSource(new StringReader(xmlString));
          return bld.parse(source);
        }
        catch (Exception e)
        { 
          // Any configuration or parse failure is printed and reported as null rather than thrown.
          e.printStackTrace();
          return null;
        }
      
    }
}
