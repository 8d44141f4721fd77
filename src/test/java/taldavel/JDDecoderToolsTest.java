/*
 * Starts the topology-cache tool and the C-array decoder tool as child JVMs, each in a fresh
 * temporary folder holding its input, then loads the XML files they leave there and checks them.
 * Both inputs are built with JDDecoderBytes around the three-record sample decoder, so the
 * expected counts and names trace back to that sample.
 */
package taldavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.JDChildJvm;
import testsupport.JDDecoderBytes;
import welsavel.JDAppObject;
import welsavel.JDRecObject;
import welsavel.JDSimpleChannellDescriptor;
import welsavel.JDSimpleDiagDescription;
import welsavel.JDWelsaVel;

/** The decoder tools run as their users start them, each in a folder of its own. */
public class JDDecoderToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void topoCacheGivesTopologyAndDecoders() throws Exception {
        File dir = tmp.newFolder();
        byte[] dec = JDDecoderBytes.sample();
        // The cache embeds the sample decoder twice, under 3000000000 and 77, the numbers that
        // later name the output files; 3000000000 is above Integer.MAX_VALUE, so it goes through
        // u32's long parameter and the test checks that the tool keeps the full unsigned value.
        byte[] topo = new JDDecoderBytes().raw("CACHE".getBytes()).u8(2)
                .u8(0x80).u16(1).str("LS06")
                .u8(0x81).u16(2).u16(1).str("node2")
                .u8(0x82).u16(2).u8(0x80).u32(3000000000L).str("appch")
                .u8(0x82).u16(2).u8(5).u32(77).str("jazzch")
                .u8(0x84).u16(0).u32(3).raw("<x>".getBytes())
                .u8(0x83).u32(3000000000L).u32(dec.length).raw(dec)
                .u8(0x83).u32(77).u32(dec.length).raw(dec)
                .u8(0x7f).bytes();
        Files.write(new File(dir, "topology.bin").toPath(), topo);

        // No path is passed, so the tool finds topology.bin through its working folder, which is
        // why the child runs in dir and must exit with 0.
        JDChildJvm.run(dir, 0, "taldavel.JDTopoCache");

        JDSimpleDiagDescription d = JDSimpleDiagDescription.loadObjectTree(new File(dir, "topo.xml").getPath());
        assertEquals("LS06", d.getSystemName());
        assertEquals(2, d.getChannels().size());
        // Looking up hash 77 must reach the channel with id 5, whose decoder entry names the
        // app-form file DECAPP_77.xml.
        JDSimpleChannellDescriptor ch = d.getDescriptionForDecoderHash(77);
        assertEquals(5, ch.getChannellId());
        assertEquals("DECAPP_77.xml", ch.getDecoder());
        JDWelsaVel app = JDWelsaVel.loadObjectTree(new File(dir, "DECAPP_3000000000.xml").getPath());
        assertEquals(1, app.getObjects().size());
        assertTrue(app.getObjects().get(0) instanceof JDAppObject);
        // The plain form keeps one object per sample record in order, so index 1 is the second
        // record, Outer.
        JDWelsaVel plain = JDWelsaVel.loadObjectTree(new File(dir, "DEC_77.xml").getPath());
        assertEquals(3, plain.getObjects().size());
        assertEquals("Outer", ((JDRecObject) plain.getObjects().get(1)).getObjName());
    }

    @Test
    public void cppTxtDecoderGivesAppForm() throws Exception {
        File dir = tmp.newFolder();
        File in = new File(dir, "ls06_ino/allInstaces.dmDecoder");
        // Files.write does not create parent folders, so ls06_ino must exist first.
        in.getParentFile().mkdirs();
        Files.write(in.toPath(), new JDDecoderBytes().raw(JDDecoderBytes.sample()).asTxtArray().getBytes());

        JDChildJvm.run(dir, 0, "taldavel.JDDecodeCppTxtDecoderFromFile");

        JDWelsaVel kbt = JDWelsaVel.loadObjectTree(new File(dir, "ls06_ino/kbt.xml").getPath());
        JDAppObject mode = (JDAppObject) kbt.getObjects().get(0);
        assertEquals(3, mode.getIdInAppStream());
        assertEquals("manual", mode.getValues().get(1).getValueName());

        assertEquals(3, JDDecodeCppTxtDecoderFromFile.decodeCppFileDecoder(in.getPath(), false).getObjects().size());
        assertNull(JDDecodeCppTxtDecoderFromFile.decodeCppFileDecoder(new File(dir, "none.cpp").getPath(), true));
    }
}
