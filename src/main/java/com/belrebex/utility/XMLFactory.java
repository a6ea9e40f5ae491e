package com.belrebex.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Factory class for creating new DOM parsers and XML documents.
 */
public class XMLFactory {

    /** Separates XML elements in a path name. */
    public static final String XML_PATH_SEPARATOR = "/";
    
    /** Cached DOM parser. */
    private static DOMParser xmlParser = null;
    /** Cached DOM document builder. */
    private static DocumentBuilder docBuilder = null;
    /** Cached DOM document. */
    private static Document doc = null;
    /** Cached output format. */
    private static OutputFormat outputFormat = null;

    /** Disallow direct creation of objects of this class. */
    private XMLFactory() {
    }

    /**
     * Returns a DOM parser, creating it if necessary.
     * @return a DOM parser
     * @throws RuntimeException if there is a DOM parser configuration problem
     */
    public static DOMParser getDOMParser() throws RuntimeException {
        // One parser is created lazily and shared by every parse overload, so each parse replaces
        // the document built by the previous one.
        if (null == xmlParser) {
            try {
                xmlParser = new DOMParser();
                // Deferred node expansion lets Xerces create DOM nodes only when they are first
                // accessed.
                xmlParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
                // do not resolve external entities
                xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                    throw new RuntimeException("error creating DOM parser: " + e.getMessage());
                }
            }

        return xmlParser;
    }

    /**
     * Returns an XML document, creating it if necessary.
     *
     * The same document is returned on every call, so callers should
     * assume that stale data may be inside it, and clear it.
     */
    public static Document getNewDocument() throws RuntimeException {
        if (null == doc) {
            try {
                // The builder is made only along with the first document. Later calls return that
                // same document, so nodes added by one caller are still there for the next.
                docBuilder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
            } catch (Exception e) {
                throw new RuntimeException("error creating xml document builder: " + e.getMessage());
            }
            
            doc = docBuilder.newDocument();
        }
        
        return doc;
    }

    /**
     * Return an XMLSerializer for the filename passed in.
     */
    public static XMLSerializer getXMLSerializer(String filename) throws IOException {
        // The format is built once and shared by every serializer returned, so its indenting and
        // line width apply to all of them.
        if (null == outputFormat) {
            // get the UTF-8 default output format
            outputFormat = new OutputFormat();
            outputFormat.setIndenting(true);
            outputFormat.setLineWidth(0); // do not wrap output lines
        }
        
        // The file is opened here, and truncated if it exists. The writer and its stream are
        // reachable only through the returned serializer. The writer's UTF-8 encoding matches the
        // format's default.
        return new XMLSerializer(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"), outputFormat);
    }

    /**
     * Returns the first node selected by path in the input XML document.
     *
     * @param filename name of the file containing the XML document
     * @param path XPath selectNodeIterator string specifying nodes to return
     * @return the first node matching the path
     * @throws IOException if the document cannot be read
     * @throws DOMException if the document cannot be parsed
     */
    public static Node parse(String filename, String path) throws IOException, DOMException {
        try {
            DOMParser parser = XMLFactory.getDOMParser();
            parser.parse(filename);

            // The separator makes the path absolute, so "a/b" becomes "/a/b". A path already
            // starting with "/" becomes "//...", which matches at any depth. Only the first match
            // is returned, or null when nothing matches.
            return XPathAPI.selectNodeIterator(parser.getDocument(), XMLFactory.XML_PATH_SEPARATOR+path).nextNode();
        } catch (org.xml.sax.SAXException e) {
            // Parse and XPath errors are both rethrown as DOMException with INVALID_STATE_ERR;
            // only the message carries over, not the original exception.
            throw new DOMException(DOMException.INVALID_STATE_ERR, e.getMessage());
        } catch (TransformerException te) {
            throw new DOMException(DOMException.INVALID_STATE_ERR, te.getMessage());
        }
    }

    /**
     * Returns the first node selected by path in the input XML document.
     *
     * @param file file containing the XML document
     * @param path XPath selectNodeIterator string specifying nodes to return
     * @return the first node matching the path
     * @throws IOException if the document cannot be read
     * @throws DOMException if the document cannot be parsed
     */
    public static Node parse(File file, String path) throws IOException, DOMException {
        try {
            DOMParser parser = XMLFactory.getDOMParser();
            FileInputStream in = new FileInputStream(file);
            try {
                parser.parse(new InputSource(in));
            } finally {
                in.close();
            }

            return XPathAPI.selectNodeIterator(parser.getDocument(), XMLFactory.XML_PATH_SEPARATOR+path).nextNode();
        } catch (org.xml.sax.SAXException e) {
            throw new DOMException(DOMException.INVALID_STATE_ERR, e.getMessage());
        } catch (TransformerException te) {
            throw new DOMException(DOMException.INVALID_STATE_ERR, te.getMessage());
        }
    }

    /**
     * Returns the first node selected by path in the input XML document.
     *
     * @param stream input stream containing the XML document 
     * @param path XPath selectNodeIterator string specifying nodes to return
     * @return the first node matching the path
     * @throws IOException if the document cannot be read
     * @throws DOMException if the document cannot be parsed
     */
    public static Node parse(InputStream stream, String path) throws IOException, DOMException {
        try {
            DOMParser parser = XMLFactory.getDOMParser();
            // The caller's stream is read by the shared parser, and this method does not close it.
            parser.parse(new InputSource(stream));

            return XPathAPI.selectNodeIterator(parser.getDocument(), XMLFactory.XML_PATH_SEPARATOR+path).nextNode();
        } catch (org.xml.sax.SAXException e) {
            throw new DOMException(DOMException.INVALID_STATE_ERR, e.getMessage());
        } catch (TransformerException te) {
            throw new DOMException(DOMException.INVALID_STATE_ERR, te.getMessage());
        }
    }
}
