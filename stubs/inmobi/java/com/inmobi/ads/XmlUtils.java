// Stand-in for the InMobi SDK's XmlUtils: finds elements and nodes by name and reads their text.
package com.inmobi.ads;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

public final class XmlUtils {
    /** All elements of the document with the given name, in document order. */
    public static List<Node> findElements(Document doc, String name) {
        NodeList nodes = doc.getElementsByTagName(name);
        List<Node> found = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add(nodes.item(i));
        }
        return found;
    }

    /** The first element below the given one with the given name, or null. */
    public static Node findNode(Node parent, String name) {
        return parent instanceof Element ? ((Element) parent).getElementsByTagName(name).item(0) : null;
    }

    /** The node's text (CDATA included), trimmed. */
    public static String getText(Node node) {
        return node.getTextContent().trim();
    }
}
