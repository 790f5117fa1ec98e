/*
 * Scans a parsed XML document for AdVerifications elements and walks their children recursively.
 * For each qualifying Verification element it builds one Verification object and passes it to the
 * listener. parseAdVerifications is the entry point, and parseNode does both the walking and the
 * extraction.
 */
package com.inmobi.ads.verification;

import com.inmobi.ads.NativeTracker;
import com.inmobi.ads.VerificationListener;
import com.inmobi.ads.XmlUtils;
import com.inmobi.commons.core.crash.CrashReporter;
import com.inmobi.commons.core.telemetry.ExceptionEvent;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VerificationParser {
    private static final String TAG = "j";

    public static void parseAdVerifications(Document doc, VerificationListener listener) {
        List<Node> adVerificationsNodes = XmlUtils.findElements(doc, "AdVerifications");
        if (adVerificationsNodes == null || adVerificationsNodes.isEmpty()) {
            return;

        }

        // Each AdVerifications block is parsed inside its own try, so an exception in one is sent
        // to the crash reporter and the remaining blocks are still parsed.
        for (Node node : adVerificationsNodes) {
            try {
                VerificationParser.parseNode(node, listener);
            } catch (Exception e) {
                CrashReporter.getInstance().report(new ExceptionEvent(e));

            }
        }


    }

    // Recursively parse AdVerifications.
    private static void parseNode(Node node, VerificationListener listener) {
        // Text nodes and empty elements stop here, so a Verification element with no children is
        // skipped entirely.
        if (!node.hasChildNodes()) {
            return;
        }

        String name = node.getNodeName();
        switch (name) {
            case "AdVerifications":
                if (!node.hasChildNodes()) {
                    break;
                }

                NodeList childNodes = node.getChildNodes();
                final int childNodeCount = childNodes.getLength();
                // Recursion reaches Verification elements and nested AdVerifications at any depth,
                // but elements with other names fall to the default case and their children are
                // never visited.
                for (int i = 0; i < childNodeCount; i++) {
                    Node childNode = childNodes.item(i);
                    parseNode(childNode, listener);
                }
                break;
            case "Verification":
                final String vendor = ((Element) node).getAttribute("vendor");

                String javaScriptResourceURL = null;
                Node javaScriptResourceNode = XmlUtils.findNode(node, "JavaScriptResource");
                // The resource must have child content, its URL text, before it is read.
                if (javaScriptResourceNode != null && javaScriptResourceNode.hasChildNodes()) {
                    String nodeName = javaScriptResourceNode.getNodeName();
                    switch (nodeName) {
                        case "JavaScriptResource":
                            final String apiFramework = ((Element) javaScriptResourceNode).getAttribute("apiFramework");
                            // Only OMID resources count, so "omid" or "omid-1" qualifies, while a
                            // value such as "moat" leaves the URL null and no verification is
                            // produced.
                            if (apiFramework != null && apiFramework.startsWith("omid")) {
                                javaScriptResourceURL = XmlUtils.getText(javaScriptResourceNode);
                            }
                            break;
                        default:
                            break;
                    }
                }

                String verificationParameters = null;
                Node verificationParametersNode = XmlUtils.findNode(node, "VerificationParameters");
                // Parameters are optional, and when they are absent they stay null and the
                // verification is still created.
                if (verificationParametersNode != null && verificationParametersNode.hasChildNodes()) {
                    String nodeName = verificationParametersNode.getNodeName();
                    switch (nodeName) {
                        case "VerificationParameters":
                            verificationParameters = XmlUtils.getText(verificationParametersNode);
                            break;
                        default:
                            break;
                    }
                }

                // Found OM vendor JavaScript resource URL, create the verification object
                // and pass it to the listener.
                if (javaScriptResourceURL != null) {
                    // Example: a Verification with vendor "v1" whose JavaScriptResource has
                    // apiFramework "omid" and a script URL as text yields vendor v1, null
                    // parameters, that URL and the OMID tracker type.
                    Verification verification = new Verification(vendor,
                            verificationParameters,
                            javaScriptResourceURL,
                            NativeTracker.TrackerEventType.TRACKER_EVENT_TYPE_OMID,
                            null);
                    listener.addVerification(verification);
                }

                break;
            default:
                break;
        }
    }

}
