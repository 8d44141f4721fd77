/*
 * Converts a Jazz XML configuration into a decoder tree, saves it with JDWelsaVel.saveObjectTree,
 * loads it back and checks the reloaded copy, so the assertions cover the conversion and the saved
 * form together. Each instance becomes one app object, in instance order, carrying the instance id
 * and name and the transitions of the automat its type points to. The automat's states do not
 * appear among the values: door has one state but only three values, all from transitions.
 */
package pririto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welsavel.JDAppObject;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDWelsaVel;

/** A Jazz configuration gives app objects holding their automat's transitions. */
public class JDEdbJazzCfgConvertorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void automatsAndInstancesGiveAppDecoder() throws Exception {
        File cfg = tmp.newFile("LS06_FAKBT.xml");
        Files.write(cfg.toPath(), ("<?xml version=\"1.0\"?><jazz>"
                + "<automat><name>door</name><id>1</id><state><name>open</name><id>0</id></state>"
                + "<transition><name>opening</name><id>0</id></transition>"
                + "<transition><name>closing</name><id>3</id></transition></automat>"
                + "<automat><name>lamp</name><id>2</id><transition><name>on</name><id>1</id></transition></automat>"
                + "<instance><name>door1</name><id>5</id><type>1</type></instance>"
                + "<instance><name>lamp1</name><id>6</id><type>2</type></instance></jazz>").getBytes());

        JDWelsaVel dec = JDEdbJazzCfgConvertor.loadFromJazzCfg(cfg.getPath()).getDiagNode();
        File kbt = new File(tmp.getRoot(), "kbt.xml");
        JDWelsaVel.saveObjectTree(dec, kbt.getPath());
        JDWelsaVel back = JDWelsaVel.loadObjectTree(kbt.getPath());

        assertEquals(2, back.getObjects().size());
        JDAppObject door = (JDAppObject) back.getObjects().get(0);
        assertEquals(5, door.getIdInAppStream());
        assertEquals("door1", door.getValue().getValueName());
        // Values start with a generated "transition_0" at stream id 0, then each transition at its
        // id plus one. So door's opening 0 becomes 1 and closing 3 becomes 4, with nothing filled
        // in between, and lamp's on 1 likewise becomes 2.
        List<JDSimpleDiagEnumValue> t = door.getValues();
        assertEquals(3, t.size());
        assertEquals("transition_0", t.get(0).getValueName());
        assertEquals(0, t.get(0).getIdInAppStream());
        assertEquals("opening", t.get(1).getValueName());
        assertEquals(1, t.get(1).getIdInAppStream());
        assertEquals(4, t.get(2).getIdInAppStream());
        JDAppObject lamp = (JDAppObject) back.getObjects().get(1);
        assertEquals("on", lamp.getValues().get(1).getValueName());
        assertEquals(2, lamp.getValues().get(1).getIdInAppStream());
    }
}
