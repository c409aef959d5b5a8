/*
 * Holds the fields of an XML token (binding key, validity start and end strings and a blocked
 * flag) and fills them from a Token document. ParseXmlToken parses the text and reads each element
 * under /Token by XPath with one shared XPath object. It rejects the token when any read yields
 * null or when the IsAppIDBlocked value is not a case-insensitive true or false. Fields are
 * assigned only after every check passes, so a rejected token leaves the object unchanged. The
 * static helpers swallow exceptions and report failure as a null return.
 */
package com.mitavik.mobile.ocr4;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class RtrToken 
{
	/**
	 * These fields stay null, and IsBlocked false, until ParseXmlToken succeeds.
	 */
	public String BindingKey;
	/**
	 * Kept as raw strings; no date parsing or range check happens here.
	 */
	public String ValidFrom;
	public String ValidTill;
	public boolean IsBlocked = false;

	public static Document parseXMLString(String input)
	{
		Document doc = null;
		
		try
		{
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        // Reject DOCTYPE declarations where the parser supports it
	        try
	        {
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        }
	        catch(ParserConfigurationException unsupported)
	        {
	        	
	        }
	        DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			// Any parser or encoding failure is caught below and leaves doc null, which
			// ParseXmlToken treats as a rejection.
			doc = builder.parse(new ByteArrayInputStream(input.getBytes("UTF-8")));
		}
		catch(Exception e)
		{
			
		}
        return doc;
	}
	
	/**
	 * Returns the element's string value, or null if compiling or evaluating the expression
	 * throws.
	 */
	public static String readBindingKey(Document doc, XPath xpath)
	{
		String value = null;
		
		try
		{
	        String xp = "/Token/BindingKey";
	        XPathExpression xpathExpression;
			xpathExpression = xpath.compile(xp);
			value = xpathExpression.evaluate(doc);
		}
		catch(Exception e)
		{
			
		}
		
        return value;		
	}
	
	public static String readValidFromDate(Document doc, XPath xpath)
	{
		String value = null;
		
		try
		{
	        String xp = "/Token/ValidFrom";
	        XPathExpression xpathExpression;
			xpathExpression = xpath.compile(xp);
			value = xpathExpression.evaluate(doc);
		}
		catch(Exception e)
		{
			
		}
		
        return value;		
	}

	public static String readValidTillDate(Document doc, XPath xpath)
	{
		String value = null;
		
		try
		{
	        String xp = "/Token/ValidTill";
	        XPathExpression xpathExpression;
			xpathExpression = xpath.compile(xp);
			value = xpathExpression.evaluate(doc);
		}
		catch(Exception e)
		{
			
		}
		
        return value;		
	}
	
	public static String readIsBlockedString(Document doc, XPath xpath)
	{
		String value = null;
		
		try
		{
	        String xp = "/Token/IsAppIDBlocked";
	        XPathExpression xpathExpression;
			xpathExpression = xpath.compile(xp);
			value = xpathExpression.evaluate(doc);
		}
		catch(Exception e)
		{
			
		}
		
        return value;		
	}

	/**
	 * Case-insensitive, so "TRUE" and "False" pass while "yes" or "1" fail; input must not be
	 * null, which ParseXmlToken checks first.
	 */
	public static boolean isValidBooleanString(String input)
	{
		return input.equalsIgnoreCase("true") || input.equalsIgnoreCase("false");
	}
	
	public static boolean parseBooleanString(String input)
	{
		// Anything but a case-insensitive "true" gives false, so this depends on
		// isValidBooleanString having run first.
		return input.equalsIgnoreCase("true");
	}
	
	public boolean ParseXmlToken(String xmlToken)
	{
		boolean result = false;
		
		Document doc = parseXMLString(xmlToken);
		if (doc == null)
			return result;
		
		// One XPath instance is reused for all four reads.
		XPath xpath = XPathFactory.newInstance().newXPath();
		String bindingKey = readBindingKey(doc, xpath);
		if (bindingKey == null)
			return result;
		
		String validFrom = readValidFromDate(doc, xpath);
		if (validFrom == null)
			return result;

		String validTill = readValidTillDate(doc, xpath);
		if (validTill == null)
			return result;
		
		String isBlocked = readIsBlockedString(doc, xpath);
		if (isBlocked == null)
			return result;
			
		if (isValidBooleanString(isBlocked) == false)
			return result;
		
		// Assignment happens only here, after every check, so the fields never mix values from an
		// old and a new token.
		BindingKey = bindingKey;
		ValidFrom = validFrom;
		ValidTill = validTill;
		IsBlocked = parseBooleanString(isBlocked);
		
		result = true;
		
		return result;
	}
}
