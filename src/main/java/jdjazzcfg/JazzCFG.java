package jdjazzcfg;

import java.util.List;
import java.util.Vector;

/**
 * One node of a Jazz configuration: the element's tag, its child elements and its text.
 */
public class JazzCFG {
    public String name;
    /**
     * Child nodes in document order; the same tag may appear more than once.
     */
    public Vector<JazzCFG> CFG = new Vector<JazzCFG>();
    public List<JazzValue> VALUE = new Vector<JazzValue>();

    public JazzCFG(String name) {
        this.name = name;
    }
}
