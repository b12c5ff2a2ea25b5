package net.zalvovan.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses XML text into a tree of Elements.
 */
public class XMLParser {
    /**
     * Returns the root element. Throws on null or malformed text.
     */
    public Element parse(String xml) throws Exception {
        return new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement());
    }

    /**
     * A node of the tree. An empty Element (no node) stands for a tag that is not there.
     */
    public static class Element {
        private final Node node;

        private Element(Node node) {
            this.node = node;
        }

        /**
         * The first element under this one, depth-first in document order, whose tag name is
         * exactly tag; an empty Element when there is none.
         */
        public Element search(String tag) {
            // An empty Element returns itself, so a chain of search calls past a missing tag stays
            // empty instead of throwing.
            if (node == null) {
                return this;
            }
            // item(0) is null when nothing matches, which yields the empty Element. The cast holds
            // because every non-empty node comes from getDocumentElement or getElementsByTagName.
            return new Element(((org.w3c.dom.Element) node).getElementsByTagName(tag).item(0));
        }

        /**
         * The element's text, null for an empty Element.
         */
        public String getValue() {
            // getTextContent joins the text of all descendants, not only the element's direct
            // text.
            return node == null ? null : node.getTextContent();
        }
    }
}
