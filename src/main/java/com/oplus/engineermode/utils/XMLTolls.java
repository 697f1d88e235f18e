/*
 * Creates, loads and saves W3C DOM documents. init builds an empty document, loadWithDom parses an
 * existing file with external entities turned off where the parser allows it, and saveXmlWithDom
 * writes a document to a path as UTF-8. Failures are logged and returned as null or false rather
 * than thrown.
 */
package com.oplus.engineermode.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLTolls {
    private static final String TAG = "XMLTolls";

    public static Document init() {
        Document doc = null;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder db = dbFactory.newDocumentBuilder();
            doc = db.newDocument();
        } catch (ParserConfigurationException e) {
            Log.e(TAG, "ParserConfigurationException:" + e.getMessage());
        }
        return doc;
    }


    /**
     * Returns null for an empty path, a missing file or any open or parse error, so null does not
     * say which of these happened.
     */
    public static Document loadWithDom(String xmlFilePath) {
        if (TextUtils.isEmpty(xmlFilePath)) {
            Log.i(TAG, "xmlFilePath par is null");
            return null;
        }
        File xmlFile = new File(xmlFilePath);
        if (!xmlFile.exists()) {
            Log.d(TAG, "not find file:" + xmlFilePath);
            return null;
        }

        FileInputStream fileInputStream = null;
        Document document = null;
        try {
            fileInputStream = new FileInputStream(xmlFile);
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities where the parser allows turning them off
            try {
                // Both calls share one try, so if the first feature is unsupported the second is
                // skipped and parsing goes ahead with the parser defaults.
                documentBuilderFactory.setFeature(
                        "http://xml.org/sax/features/external-general-entities", false);
                documentBuilderFactory.setFeature(
                        "http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                Log.i(TAG, "external entity features unsupported");
            }
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(fileInputStream);
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        } finally {
            if (null != fileInputStream) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    Log.e(TAG, "IOException:" + e1.getMessage());
                }
            }
        }
        return document;
    }

    public static boolean saveXmlWithDom(Document document, String xmlFilePath) {
        if (document == null || xmlFilePath == null || xmlFilePath.isEmpty()) {
            Log.i(TAG, "saveXmlWithDom par is null");
            return false;
        }

        try {
            Transformer tf = TransformerFactory.newInstance().newTransformer();
            tf.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // The version comes from the document, while the encoding is always written as utf-8.
            tf.setOutputProperty(OutputKeys.VERSION, document.getXmlVersion());
            DOMSource dom = new DOMSource(document);
            File file = new File(xmlFilePath);
            if (!file.exists()) {
                Log.i(TAG, "saveXmlWithDom, createNewFile:" + file.createNewFile());
            }
            // FileOutputStream overwrites any earlier content, and try-with-resources closes the
            // stream before true is returned.
            try (FileOutputStream out = new FileOutputStream(file)) {
                StreamResult result = new StreamResult(out);
                tf.transform(dom, result);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "saveXmlWithDom, Exception:" + e.getMessage());
            return false;
        }
    }
}
