/*
 * Checks SHA256withRSA signatures over UTF-8 text against a public key built from an embedded XML
 * RSA key value. The constructor builds the key once through loadPublicKey: the XML is parsed into
 * a DOM, the Modulus and Exponent elements are read by XPath, each is Base64-decoded into a
 * positive BigInteger, and the pair becomes an RSAPublicKeySpec given to KeyFactory.
 * IsValidSignature then reuses that key for every check.
 */
package com.mitavik.mobile.ocr4;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RsaSignatureValidator 
{
	/**
	 * Set once by the constructor; loadPublicKey can return null, which would leave this null.
	 */
	public PublicKey publicKey = null;
	
	public RsaSignatureValidator() throws ParserConfigurationException, NoSuchAlgorithmException, IOException, XPathExpressionException, SAXException, InvalidKeySpecException
	{
		publicKey = loadPublicKey();
	}
	
	/**
	 * Verifies the UTF-8 bytes of data against the Base64-decoded signature; a signature that does
	 * not match returns false rather than throwing.
	 */
	public boolean IsValidSignature(String data, String signature) throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, SignatureException
	{
        // A new Signature object is created per call, so calls on one validator share no verifier
        // state.
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(publicKey);
        sig.update(data.getBytes("UTF-8"));
        boolean result = sig.verify(Base64.decode(signature, Base64.DEFAULT));
        return result;
	}
	
	/**
	 * Key in the RSAKeyValue XML layout, with Base64 Modulus and Exponent elements read by the
	 * helpers below.
	 */
	public static final String RsaXmlPublicKey = "<RSAKeyValue><Modulus>zEhxavJUWpzhdm88m2Te7nYUHDDifsszR+M58VkgdT0UyhnmhrPAXkf/MZp02NdBZerNHfsBzcCLTzcnk5A7yqQCtdHblM6NNvVzPd2VpSINWmX8JAAr+SB9Ti1wdZDmMTOT6W8IoWUJrPIR2tY32NBSOGDl1oVpH+JcSo1dG6/dXUYok4mKXMmA9bEGY9z0IXCzyQbSRAcpOV3PWmcr6WNKPcDWpNVmFUzBAyq338CFf49gLaxQT2vqDFznJp+6185J5S02L0Qm7FDMpCc5qfLsndiHiFwJWl3lm1Iv6hHopucMRxXA4zes3ZuSMsAQw7R+melr+6C5WMqiT/ktcw==</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";
	
	public static PublicKey loadPublicKey() throws IOException, SAXException, ParserConfigurationException, XPathExpressionException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		PublicKey result = null;
		
        Document doc = parseXMLString(RsaXmlPublicKey);
        
        XPath xpath = XPathFactory.newInstance().newXPath();
        
        BigInteger modulus = readKeyModulus(doc, xpath);
        BigInteger exponent = readKeyExponent(doc, xpath);

        if (modulus == null || exponent == null)
        	return result;
        
        // Modulus and exponent go into the spec in that order; KeyFactory then turns the spec into
        // a PublicKey.
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        result = kf.generatePublic(rsaPublicKeySpec);
        
        return result;
	}
	
	/**
	 * Parses the string's UTF-8 bytes with a default DocumentBuilderFactory.
	 */
	public static Document parseXMLString(String input) throws ParserConfigurationException, IOException, SAXException
	{
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(new ByteArrayInputStream(input.getBytes("UTF-8")));
        return doc;
	}
	
	public static BigInteger readKeyModulus(Document doc, XPath xpath) throws XPathExpressionException
	{
        String xp = "/RSAKeyValue/Modulus";
        XPathExpression xpathExpression = xpath.compile(xp);
        String value = xpathExpression.evaluate(doc);
        if (value == null)
        	return null; 
        byte[] mod64 = Base64.decode(value, Base64.DEFAULT);
        // Signum 1 reads the big-endian bytes as a positive number even when the first byte is
        // 0x80 or above, as a modulus must be.
        BigInteger mod = new BigInteger(1, mod64);
        return mod;		
	}
	
	public static BigInteger readKeyExponent(Document doc, XPath xpath) throws XPathExpressionException
	{
        String xp = "/RSAKeyValue/Exponent";
        XPathExpression xpathExpression = xpath.compile(xp);
        String value = xpathExpression.evaluate(doc);
        if (value == null)
        	return null; 
        byte[] exp64 = Base64.decode(value, Base64.DEFAULT);
        // Same positive conversion as the modulus.
        BigInteger exp = new BigInteger(1, exp64);
        return exp;		
	}
}
