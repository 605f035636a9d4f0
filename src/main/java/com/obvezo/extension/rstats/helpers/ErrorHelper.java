package com.obvezo.extension.rstats.helpers;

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
	private static String ERROR_TAG = "Error";
	private static String ID_ATTRIBUTE = "id";
	private static String PARAMETER_NODE = "Param";

	/**
	 * This function creates a human readable error message from a DataModel engine error format.
	 * The Error values are resolved using the resource bundle and the "{n}" placeholders are
	 * replaced by the Param values.
	 * When the resources are not found, the message is empty.
	 * When the content is not XML, the content itself is returned.
	 * Example: If the received service reply is: "<Error id="nodatamodel" />" and the resource string is
	 * nodatamodel.LABEL=The extension application does not contain any data model, your message will be
	 * "The extension application does not contain any data model"
	 *
	 * @param resoureceProvider
	 * @param errorContent
	 * @return
	 */
	public static String getErrorMessage(ResourceProvider resoureceProvider,String errorContent)
	{
		// If there is a "Error" content, we call the function to resolve values from the resource bundle
		Document errorDom = ErrorHelper.stringToDom(errorContent);

		// Content that does not parse is returned unchanged as the message.
		String details = errorContent;
		if(errorDom!= null)
		{
			Element root = errorDom.getDocumentElement();
			String errorId = root.getAttribute(ID_ATTRIBUTE);
			// getElementsByTagName matches Param elements at any depth, in document order. The
			// first one found fills {0}, the second fills {1}, and so on.
			NodeList children = root.getElementsByTagName(PARAMETER_NODE);
			List<String> parameters = new ArrayList<String>();
			 
			for( int i=0; i< children.getLength(); i++)
			{
				Element child = (Element)children.item(i);
				parameters.add(child.getTextContent());
			}

			// If the id has no resource, details becomes "" and the replacements below change
			// nothing.
			details = getBundleMessage(resoureceProvider,errorId);
			for(int in = 0; in< parameters.size();in++)
			{
				// The braces are escaped because replaceAll takes a regex, and a bare "{0}" is not
				// a valid pattern.
				String arg = "\\{"+in+"\\}";
				// quoteReplacement makes a "$" or "\" inside a parameter value appear literally
				// instead of being read as a group reference. Every occurrence of the placeholder
				// is replaced.
				details = details.replaceAll(arg, Matcher.quoteReplacement(parameters.get(in)));
			}
		}
		
		return details;
	}

	/**
	 * This function returns the LABEL string in the resoureceProvider according to the resourceKey given as parameter
	 * @param resoureceProvider
	 * @param resourceKey
	 * @return
	 */
	public static String getBundleMessage(ResourceProvider resoureceProvider,String resourceKey)
	{
		// The lookup key is resourceKey plus ".LABEL", for example "nodatamodel" becomes
		// "nodatamodel.LABEL".
		String message = resoureceProvider.getString(resourceKey + ".LABEL");
		if(message==null)
			return "";
		
		return message;
	}
	
	/**
	 * This function converts a xml string in a Dom Document
	 * @param xmlString
	 * @return
	 */
	public static Document  stringToDom(String xmlString) 
	{ 
		try
		{
			// Any failure, including an XML parser that rejects one of the features below, lands
			// in the catch and returns null. Callers then treat the content as plain text.
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance(); 
        	f.setNamespaceAware(true); 
        	f.setIgnoringElementContentWhitespace(true); 
        	f.setIgnoringComments(true); 
        	// Do not resolve external entities or DTDs
        	f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        	
			DocumentBuilder bld = f.newDocumentBuilder();
        	InputSource source = new InputSource(new StringReader(xmlString));
        	return bld.parse(source);
		}
		  catch(Exception ex)
		{
			ex.printStackTrace();
		}
        
	   return null; 
	} 
}
