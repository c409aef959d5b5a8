/*
 * Verifies SHA256withRSA signatures against one RSA public key embedded as XML with Base64 modulus
 * and exponent. The constructor builds the key once through loadPublicKey, which parses the XML,
 * reads both values with XPath and turns them into a key with KeyFactory. IsValidSignature then
 * checks a Base64 signature over the UTF-8 bytes of a message against that stored key.
 */
package com.mitavik.mobile.rtr;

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
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RsaSignatureValidator
{
    /**
     * Key in the XML RSAKeyValue form, whose Modulus and Exponent elements hold Base64 text read
     * by readKeyModulus and readKeyExponent.
     */
    public static final String RsaXmlPublicKey = "<RSAKeyValue><Modulus>zEhxavJUWpzhdm88m2Te7nYUHDDifsszR+M58VkgdT0UyhnmhrPAXkf/MZp02NdBZerNHfsBzcCLTzcnk5A7yqQCtdHblM6NNvVzPd2VpSINWmX8JAAr+SB9Ti1wdZDmMTOT6W8IoWUJrPIR2tY32NBSOGDl1oVpH+JcSo1dG6/dXUYok4mKXMmA9bEGY9z0IXCzyQbSRAcpOV3PWmcr6WNKPcDWpNVmFUzBAyq338CFf49gLaxQT2vqDFznJp+6185J5S02L0Qm7FDMpCc5qfLsndiHiFwJWl3lm1Iv6hHopucMRxXA4zes3ZuSMsAQw7R+melr+6C5WMqiT/ktcw==</Modulus><Exponent>AQAB</Exponent></RSAKeyValue>";

    /**
     * Null when loadPublicKey found no modulus or exponent.
     */
    public PublicKey publicKey;

    public RsaSignatureValidator()
            throws ParserConfigurationException, NoSuchAlgorithmException, IOException, XPathExpressionException, SAXException, InvalidKeySpecException
    {
        publicKey = loadPublicKey();
    }

    public boolean IsValidSignature(String message, String signature)
            throws NoSuchAlgorithmException, InvalidKeyException, UnsupportedEncodingException, SignatureException
    {
        // A new Signature object per call, so separate calls share no verifier state.
        Signature signatureEngine = Signature.getInstance("SHA256withRSA");
        signatureEngine.initVerify(publicKey);
        signatureEngine.update(message.getBytes("UTF-8"));

        // Returns false when the signature does not match; a signature string that is not valid
        // Base64 makes Base64.decode throw IllegalArgumentException.
        return signatureEngine.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    public static PublicKey loadPublicKey()
            throws IOException, SAXException, ParserConfigurationException, XPathExpressionException, NoSuchAlgorithmException, InvalidKeySpecException
    {
        PublicKey publicKey = null;
        Document keyDocument = parseXMLString(RsaXmlPublicKey);

        XPath xPath = XPathFactory.newInstance().newXPath();

        BigInteger modulus = readKeyModulus(keyDocument, xPath);
        BigInteger exponent = readKeyExponent(keyDocument, xPath);
        // A missing value leaves the result null instead of throwing.
        if(modulus != null && exponent != null) {
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);

            KeyFactory factory = KeyFactory.getInstance("RSA");
            publicKey = factory.generatePublic(rsaPublicKeySpec);
        }

        return publicKey;
    }

    public static Document parseXMLString(String document) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        final DocumentBuilder dBuilder = factory.newDocumentBuilder();
        Document documentTree = dBuilder.parse(new ByteArrayInputStream(document.getBytes("UTF-8")));

        return documentTree;
    }

    public static BigInteger readKeyModulus(Document xmlDocument, XPath xPath) throws XPathExpressionException {
        String modulusValueString = xPath.compile("/RSAKeyValue/Modulus").evaluate(xmlDocument);
        if(modulusValueString == null) return null;

        byte[] modulusValue = Base64.decode(modulusValueString, Base64.DEFAULT);

        // Signum 1 reads the bytes as an unsigned big-endian magnitude, so a leading byte with its
        // high bit set still yields a positive modulus.
        BigInteger bigIntegerModulus = new BigInteger(1, modulusValue);
        return bigIntegerModulus;
    }

    public static BigInteger readKeyExponent(Document xmlDocument, XPath xPath) throws XPathExpressionException {
        String exponentValueString = xPath.compile("/RSAKeyValue/Exponent").evaluate(xmlDocument);
        if (exponentValueString == null) return null;

        byte[] exponentValue = Base64.decode(exponentValueString, Base64.DEFAULT);

        // Same unsigned big-endian reading as for the modulus.
        BigInteger bigIntegerExponent = new BigInteger(1, exponentValue);
        return bigIntegerExponent;
    }
}
