/*
 * Builds version-3 decoder streams with JDDecoderBytes, parses them with JDDecoderProcessor and
 * checks the resulting object tree. process returns false when it stops on an unsupported form,
 * and what was parsed before the stop stays in the decoder. The version-2 stream instead returns
 * true and leaves no objects.
 */
package processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import jdbase.JDBuff;
import testsupport.JDDecoderBytes;
import welsavel.JDAppObject;
import welsavel.JDDiagObject;
import welsavel.JDRecObject;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagRecRef;
import welsavel.JDSimpleDiagValue;

/** The rules of the version-3 decoder layout that the decoder tools and reports rest on. */
public class JDDecoderProcessorTest {

    /**
     * Asserts the result of process and hands back the processor, so a test can inspect what was
     * built even after a failed parse.
     */
    static JDDecoderProcessor decode(JDDecoderBytes b, boolean ok) {
        JDDecoderProcessor p = new JDDecoderProcessor();
        assertEquals(ok, p.process(0, 0, new JDBuff(b.bytes())));
        return p;
    }

    @Test
    public void enumsAndItemTypes() {
        // Item type 1 gives an unsigned and type 2 a signed number of the given byte size. An
        // explicit enum keeps its listed ids (300), while a dense enum numbers its names from 0.
        // Type 4 refers to record 41.
        JDDecoderProcessor p = decode(JDDecoderBytes.v3("ch", 2, 1)
                .explicitEnum(7, "ex", 5, "five", 300, "big")
                .denseEnum(8, "dn", 0, "a", "b", "c")
                .rec(40, "R", 7).item(1, 2, "u").item(2, 4, "s").enumItem(7, 1, "e1").enumItem(8, 1, "e2")
                .item(4, 41, "ref").item(5, 1, "t5").item(6, 4, "t6"), true);
        assertEquals("ch", p.getChName());
        assertEquals("ch", p.getDecoder().getName());
        JDRecObject r = (JDRecObject) p.getDecoder().getObjects().get(0);
        assertEquals(40, r.getIdInAppStream());
        List<JDSimpleDiagValue> v = r.getValues();
        JDSimpleDiagNumber u = (JDSimpleDiagNumber) v.get(0), s = (JDSimpleDiagNumber) v.get(1);
        assertTrue(u.isUnsigned());
        assertEquals(2, u.getSize());
        assertFalse(s.isUnsigned());
        assertEquals(4, s.getSize());
        JDSimpleDiagEnum e1 = (JDSimpleDiagEnum) v.get(2), e2 = (JDSimpleDiagEnum) v.get(3);
        assertEquals("e1", e1.getValueName());
        assertEquals(300, e1.getValues().get(1).getIdInAppStream());
        assertEquals("c", e2.getValues().get(2).getValueName());
        assertEquals(2, e2.getValues().get(2).getIdInAppStream());
        assertEquals(41, ((JDSimpleDiagRecRef) v.get(4)).getRecId());
        assertEquals(4, ((JDSimpleDiagNumber) v.get(6)).getSize());
    }

    @Test
    public void unsupportedFormsStopParsing() {
        // a dense enum that does not start at 0
        decode(JDDecoderBytes.v3("ch", 1, 0).denseEnum(1, "d", 1, "a"), false);
        // an enum item of more than one byte
        decode(JDDecoderBytes.v3("ch", 1, 1).explicitEnum(1, "e", 0, "a").rec(1, "R", 1).enumItem(1, 2, "e"), false);
        // item type 7: the record is not added
        JDDecoderProcessor p = decode(JDDecoderBytes.v3("ch", 0, 2).rec(1, "A", 1).item(1, 1, "n")
                .rec(2, "B", 1).u8(7), false);
        // Record A, parsed before the bad item, survives; B, cut off by type 7, is not added.
        assertEquals(1, p.getDecoder().getObjects().size());
        // another version is skipped as done
        assertTrue(decode(new JDDecoderBytes().u8(2).u16(1), true).getDecoder().getObjects().isEmpty());
    }

    @Test
    public void appFormKeepsOneEnumRecords() {
        // The app form built from the sample holds one object, Mode with stream id 3, whose values
        // keep their enum names and ids.
        List<JDDiagObject> app = decode(new JDDecoderBytes().raw(JDDecoderBytes.sample()), true).getDecoderAsApp().getObjects();
        assertEquals(1, app.size());
        JDAppObject mode = (JDAppObject) app.get(0);
        assertEquals(3, mode.getIdInAppStream());
        assertEquals("Mode", mode.getValue().getValueName());
        assertEquals("auto", mode.getValues().get(0).getValueName());
        assertEquals(1, mode.getValues().get(1).getIdInAppStream());
    }
}
