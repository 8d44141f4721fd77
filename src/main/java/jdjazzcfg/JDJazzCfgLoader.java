package jdjazzcfg;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Loads a Jazz configuration XML file into a JazzCFG tree: every element is a node named by its
 * tag, its child elements are its CFG, and its text (trimmed, when not empty) is its one VALUE.
 */
public class JDJazzCfgLoader {

    /**
     * Returns the root node, or null when the file cannot be read or parsed (the error is printed).
     */
    public static JazzCFG loadCfg(String file) {
        JazzCFG root = null;
        try (InputStream is = new FileInputStream(file)) {
            // parser with DTDs and external entities disabled
            XMLInputFactory xif = XMLInputFactory.newFactory();
            xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            XMLStreamReader xsr = xif.createXMLStreamReader(is);
            Stack<JazzCFG> open = new Stack<JazzCFG>();
            // One buffer per open element, pushed and popped together with open, so a child's text
            // never lands in its parent.
            Stack<StringBuilder> texts = new Stack<StringBuilder>();
            while (xsr.hasNext()) {
                // Attributes, comments and processing instructions are ignored.
                switch (xsr.next()) {
                    case XMLStreamConstants.START_ELEMENT: {
                        JazzCFG node = new JazzCFG(xsr.getLocalName());
                        if (open.isEmpty()) {
                            root = node;
                        } else {
                            // Children keep document order, and repeated tags stay separate nodes.
                            open.peek().CFG.add(node);
                        }
                        open.push(node);
                        texts.push(new StringBuilder());
                        break;
                    }
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                        // Guards against text seen while no element is open.
                        if (!texts.isEmpty()) {
                            texts.peek().append(xsr.getText());
                        }
                        break;
                    case XMLStreamConstants.END_ELEMENT: {
                        // Text split around child elements is joined. For example, <a>x<b/>y</a>
                        // gives the VALUE "xy", and whitespace alone gives no VALUE.
                        String text = texts.pop().toString().trim();
                        JazzCFG node = open.pop();
                        if (text.length() > 0) {
                            node.VALUE.add(new JazzValue(text));
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Closing the reader does not close the file stream; the try-with-resources does that.
            xsr.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partly built tree is never returned after an error.
            root = null;
        }
        return root;
    }
}
