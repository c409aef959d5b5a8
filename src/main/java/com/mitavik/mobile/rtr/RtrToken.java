package com.mitavik.mobile.rtr;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

/**
 * Holds the fields of a token XML document; they are filled only by a successful ParseXmlToken().
 */
public class RtrToken
{
    public String BindingKey;
    public String ValidFrom;
    public String ValidTill;
    public boolean IsBlocked = false;

    public static Document parseXMLString(String document) {
        Document documentTree = null;

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // refuse DTDs so external entities cannot be resolved, where the parser supports it
            try {
                // Parsers that do not know the feature throw here, and parsing then goes on with
                // DTDs allowed.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignore) {
            }
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            documentTree = dBuilder.parse(new ByteArrayInputStream(document.getBytes("UTF-8")));
        } catch(Exception e)
        {
            // document is not valid, silently return null
        }

        return documentTree;
    }

    /**
     * Returns null only if the XPath evaluation throws.
     */
    public static String readBindingKey(Document xmlDocument, XPath xPath) {
        String value = null;

        try {
            value = xPath.compile("/Token/BindingKey").evaluate(xmlDocument);
        } catch(Exception e)
        {
            // no value, value is already null
        }

        return value;
    }

    public static String readValidFromDate(Document xmlDocument, XPath xPath) {
        String value = null;

        try {
            value = xPath.compile("/Token/ValidFrom").evaluate(xmlDocument);
        } catch(Exception e)
        {
            // no value, value is already null
        }

        return value;
    }

    public static String readValidTillDate(Document xmlDocument, XPath xPath) {
        String value = null;

        try {
            value = xPath.compile("/Token/ValidTill").evaluate(xmlDocument);
        } catch(Exception e)
        {
            // no value, value is already null
        }

        return value;
    }

    public static String readIsBlockedString(Document xmlDocument, XPath xPath)
    {
        String value = null;

        try {
            value = xPath.compile("/Token/IsAppIDBlocked").evaluate(xmlDocument);
        } catch(Exception e)
        {
            // no value, value is already null
        }

        return value;
    }

    /**
     * Case-insensitive, so "TRUE" and "False" are valid. A null value throws, so callers check for
     * null first.
     */
    public static boolean isValidBooleanString(String value)
    {
        if(value.equalsIgnoreCase("true") == true || value.equalsIgnoreCase("false") == true)
            return true;

        return false;
    }

    /**
     * Anything other than "true" in any case gives false; the caller has already rejected values
     * other than true or false.
     */
    public static boolean parseBooleanString(String value)
    {
        if(value.equalsIgnoreCase("true") == true)
            return true;

        // treat invalid values as false
        return false;
    }

    /**
     * Returns true only if all four elements are read and IsAppIDBlocked is a valid boolean.
     */
    public boolean ParseXmlToken(String xmlDocumentString)
    {
        Document xmlDocument = parseXMLString(xmlDocumentString);
        if(xmlDocument == null) {
            // cannot parse a document
            return false;
        }

        XPath xPath = XPathFactory.newInstance().newXPath();
        String bindingKeyString = readBindingKey(xmlDocument, xPath);
        if(bindingKeyString == null) {
            // there is no binding key, treat token as invalid
            return false;
        }

        String validFrom = readValidFromDate(xmlDocument, xPath);
        if(validFrom == null) {
            // there is no valid from date, treat token as invalid
            return false;
        }

        String validTill = readValidTillDate(xmlDocument, xPath);
        if(validTill == null) {
            // there is no valid till date, treat token as invalid
            return false;
        }

        // The blocked flag is mandatory: a missing or non-boolean value rejects the whole token.
        String isBlockedString = readIsBlockedString(xmlDocument, xPath);
        if(isBlockedString == null || isValidBooleanString(isBlockedString) == false) {
            // treat token as invalid even if it has invalid "IsBlocked" value
            return false;
        }

        // Fields are assigned only after every check passes, so a rejected token leaves the
        // previous values unchanged.
        BindingKey = bindingKeyString;
        ValidFrom = validFrom;
        ValidTill = validTill;
        IsBlocked = parseBooleanString(isBlockedString);

        return true;
    }
}
