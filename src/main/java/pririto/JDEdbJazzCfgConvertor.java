/*
 * Builds a JDWelsaVel decoder tree from a Jazz configuration file in two passes over its top-level
 * nodes, which the constructor runs in a fixed order. The first pass turns each "automat" node
 * into an enum of its transitions and stores it in fsaTable under the automat's numeric id. The
 * second pass turns each "instance" node into an app object filled with the transitions of the
 * automat whose id equals the instance's type. Because the first pass finishes before the second
 * starts, automats may appear after instances in the file.
 */
package pririto;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jdjazzcfg.JDJazzCfgLoader;
import jdjazzcfg.JazzCFG;
import jdjazzcfg.JazzValue;

import welsavel.JDAppObject;
import welsavel.JDWelsaVel;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;

/**
 * Converts a Jazz configuration into a JDWelsaVel tree. Every "automat" node becomes an enum
 * of its transitions, keyed by its id, and every "instance" node becomes an app object that copies
 * the transitions of the automat named by its "type".
 */
public class JDEdbJazzCfgConvertor {

    JazzCFG cfg;
    /**
     * Automat enums keyed by parsed automat id; written only by the first pass and read by the
     * second.
     */
    Hashtable<Integer, JDSimpleDiagEnum> fsaTable;
    JDWelsaVel diagNode;

    private JDEdbJazzCfgConvertor() {
    }

    private JDEdbJazzCfgConvertor(JazzCFG cfg) {
        this.cfg = cfg;
        this.fsaTable = new Hashtable<Integer, JDSimpleDiagEnum>();
        loadFsaList();
        diagNode = loadAPPDiagTree();
    }

    /**
     * Loading and both passes happen in this call, so the returned object already holds the
     * finished tree; a number that fails to parse surfaces here as a NumberFormatException.
     */
    public static JDEdbJazzCfgConvertor loadFromJazzCfg(String jazzcfg) {
        JazzCFG mycfg = JDJazzCfgLoader.loadCfg(jazzcfg);
        return new JDEdbJazzCfgConvertor(mycfg);
    }

    public JDWelsaVel getDiagNode() {
        return diagNode;
    }

    // first step
    private void loadFsaList() {
        Vector<JazzCFG> nodes = cfg.CFG;
        for (int i = 0; i < nodes.size(); i++) {
            JazzCFG jazzCFG = nodes.elementAt(i);
            if (jazzCFG.name.equals("automat")) {
                processAutomatNode(jazzCFG);
            }
        }
    }

    /**
     * Only the first value of each name, id or transition child is read. If the automat has no
     * "id" child, fsaId stays null and Integer.parseInt throws NumberFormatException.
     */
    private void processAutomatNode(JazzCFG cfgFsa) {
        Vector<JazzCFG> nodes = cfgFsa.CFG;

        JDSimpleDiagEnum fsa = new JDSimpleDiagEnum();
        String fsaId = null;

        for (int i = 0; i < nodes.size(); i++) {
            JazzCFG jazzCFG = nodes.elementAt(i);
            if (jazzCFG.name.equals("name")) {
                JazzValue v = jazzCFG.VALUE.get(0);
                System.out.println("fsa name:" + v.data);
                fsa.setObjName(v.data);
            } else if (jazzCFG.name.equals("id")) {
                JazzValue v = jazzCFG.VALUE.get(0);
                System.out.println("fsa id:" + v.data);
                fsaId = v.data;
            } else if (jazzCFG.name.equals("state")) {
                Vector<JazzCFG> subNodes = jazzCFG.CFG;
                String stateName = null;
                String stateId = null;
                for (int j = 0; j < subNodes.size(); j++) {
                    JazzCFG subNode = subNodes.elementAt(j);
                    if (subNode.name.equals("name")) {
                        JazzValue v = subNode.VALUE.get(0);
                        System.out.println("state name:" + v.data);
                        stateName = v.data;
                    }
                    if (subNode.name.equals("id")) {
                        JazzValue v = subNode.VALUE.get(0);
                        System.out.println("state id:" + v.data);
                        stateId = v.data;
                    }
                }
            } else if (jazzCFG.name.equals("transition")) {
                Vector<JazzCFG> subNodes = jazzCFG.CFG;
                String transName = null;
                String transId = null;
                for (int j = 0; j < subNodes.size(); j++) {
                    JazzCFG subNode = subNodes.elementAt(j);
                    if (subNode.name.equals("name")) {
                        JazzValue v = subNode.VALUE.get(0);
                        System.out.println("trans name:" + v.data);
                        transName = v.data;
                    }
                    if (subNode.name.equals("id")) {
                        JazzValue v = subNode.VALUE.get(0);
                        System.out.println("trans id:" + v.data);
                        transId = v.data;
                    }
                }
                // Before the first transition a placeholder transition_0 with value 0 is added,
                // and each transition is stored at its id plus one. For example, transitions with
                // ids 0 and 1 give transition_0=0, then 1 and 2.
                if (fsa.getValues().size() == 0) {
                    // add empty value
                    fsa.addValue(new JDSimpleDiagEnumValue("transition_0", 0));
                }

                fsa.addValue(new JDSimpleDiagEnumValue(transName, Integer.parseInt(transId) + 1));
            }
        }

        // Hashtable.put replaces an earlier entry, so when two automats share an id the later one
        // in the file wins.
        fsaTable.put(Integer.parseInt(fsaId), fsa);

    }

    // second step  
    private JDWelsaVel loadAPPDiagTree() {
        JDWelsaVel decoder = new JDWelsaVel();

        Vector<JazzCFG> nodes = cfg.CFG;
        for (int i = 0; i < nodes.size(); i++) {
            JazzCFG jazzCFG = nodes.elementAt(i);
            if (jazzCFG.name.equals("instance")) {
                processInstanceNode(jazzCFG, decoder);
            }
        }

        return decoder;
    }

    private void processInstanceNode(JazzCFG cfgInstance, JDWelsaVel decoder) {
        Vector<JazzCFG> nodes = cfgInstance.CFG;

        String name = null;
        String id = null;
        String type = null;

        // When a child name repeats, the last one read sets the field.
        for (int i = 0; i < nodes.size(); i++) {
            JazzCFG jazzCFG = nodes.elementAt(i);
            if (jazzCFG.name.equals("name")) {
                JazzValue v = jazzCFG.VALUE.get(0);
                System.out.println("fsa name:" + v.data);
                name = v.data;
            } else if (jazzCFG.name.equals("id")) {
                JazzValue v = jazzCFG.VALUE.get(0);
                System.out.println("fsa id:" + v.data);
                id = v.data;
            } else if (jazzCFG.name.equals("type")) {
                JazzValue v = jazzCFG.VALUE.get(0);
                System.out.println("fsa type:" + v.data);
                type = v.data;
            }
        }

        // The id is parsed as a long and cast to int, which keeps its low 32 bits. So 4294967295
        // is accepted and becomes -1, while a value beyond the long range throws.
        JDAppObject fsa = new JDAppObject(name, (int) Long.parseLong(id));
        JDSimpleDiagEnum fsaTrans = fsaTable.get(Integer.parseInt(type));
        // The automat's own value objects are passed to addValue in the automat's order, with
        // transition_0 first. Every instance of the same type therefore receives the same entries.
        List<JDSimpleDiagEnumValue> trans = fsaTrans.getValues();
        for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : trans) {
            fsa.addValue(jDSimpleDiagEnumValue);
        }

        decoder.addObject(fsa);
    }

    /**
     * Converts one fixed configuration file and saves the resulting tree to kbt.xml in the same
     * directory.
     */
    public static void main(String[] args) {
        JDEdbJazzCfgConvertor convertor = JDEdbJazzCfgConvertor.loadFromJazzCfg("/home/user/NetBeansProjects/evrania/ls06_2/LS06_FAKBT.xml");
        JDWelsaVel dec = convertor.getDiagNode();
        JDWelsaVel.saveObjectTree(dec, "/home/user/NetBeansProjects/evrania/ls06_2/kbt.xml");
    }
}
