/*
 * Parses a channel definition packet and builds a JDWelsaVel decoder of records, whose enum fields
 * use enums defined earlier in the packet. A version-3 header gives the enum count, an id size,
 * the record count and the channel name; the enum definitions follow, then the record definitions.
 * Enums are kept in enumMapping by id, so record fields of type 3 can copy their values, and both
 * the map and the decoder keep their contents between calls. getDecoderAsApp builds a second
 * decoder from the finished records, so it should be called after process.
 */
package processors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDBuff;
import jdbase.JDLogger;

import welsavel.JDAppObject;
import welsavel.JDDiagObject;
import welsavel.JDRecObject;
import welsavel.JDWelsaVel;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagRecRef;

/**
 * Reads a version-3 definition packet of enums and records into a JDWelsaVel. Other versions
 * are ignored and still return true.
 */
public class JDDecoderProcessor implements JDIChannellDataProcessor {
    int enumDefCount;
    int ver;
    int recDefCount;
    int idSize;
    String chName;
    /**
     * Enum definitions by their 16-bit id; an enum has to be defined before any record field
     * refers to it.
     */
    Map<Integer, JDSimpleDiagEnum> enumMapping;
    /**
     * Collects each record whose fields were all read; the accessors below expose it.
     */
    JDWelsaVel decoder;
    boolean isAppCh;

    public JDDecoderProcessor(boolean isAppCh) {
        this();
        this.isAppCh = isAppCh;
    }

    public JDDecoderProcessor() {
        enumMapping=new HashMap<Integer, JDSimpleDiagEnum>();

        decoder=new JDWelsaVel();
    }

    @Override
    public boolean process(int nodeId, int chId, JDBuff data, JDCurrentTime time) {
        // The channel time is not needed to read a definition.
        return process(nodeId, chId, data);
    }

    public boolean process(int nodeId, int chId, JDBuff data) {
        boolean res=false;

        data.resetCurrentPosition();
        // The version byte is read from the start, and each getter moves the cursor past what it
        // read.
        ver=data.getUI_8_onCurrentPos();
        if (ver==3) {
            this.enumDefCount=data.getUI_16_littleEndian_onCurrentPos();
            this.idSize=data.getUI_8_onCurrentPos();
            this.recDefCount=data.getUI_16_littleEndian_onCurrentPos();
            this.chName=data.getStringWithLengthUI_8_onCurrentPos();

            this.decoder.setName(chName);
            for (int i=0; i<enumDefCount; i++) {
                int enumId=data.getUI_16_littleEndian_onCurrentPos();
                String eName=data.getStringWithLengthUI_8_onCurrentPos();
                int  flags=data.getUI_8_onCurrentPos();
                // A flags value other than 1 means each item gives its own 16-bit id; flags 1
                // means items are numbered from 0 in order, so items "A" and "B" become A=0 and
                // B=1.
                if (flags!=1) {
                    JDSimpleDiagEnum decodedEnum=new JDSimpleDiagEnum(eName);
                    int itemCount=data.getUI_16_littleEndian_onCurrentPos();
                    for (int j=0; j<itemCount; j++) {
                        int itemId=data.getUI_16_littleEndian_onCurrentPos();
                        String item=data.getStringWithLengthUI_8_onCurrentPos();
                        decodedEnum.addValue(new JDSimpleDiagEnumValue(item, itemId));
                    }
                    // A second definition with the same id replaces the first.
                    enumMapping.put(enumId, decodedEnum);
                } else {
                    int shift=data.getUI_16_littleEndian_onCurrentPos();
                    // A nonzero shift stops parsing with false, and enums and records added before
                    // that point stay in place.
                    if (shift!=0)
                        return res;
                    JDSimpleDiagEnum decodedEnum=new JDSimpleDiagEnum(eName);
                    int itemCount=data.getUI_16_littleEndian_onCurrentPos();
                    for (int j=0; j<itemCount; j++) {
                        String item=data.getStringWithLengthUI_8_onCurrentPos();
                        decodedEnum.addValue(new JDSimpleDiagEnumValue(item,j));
                    }
                    enumMapping.put(enumId, decodedEnum);
                }
            }

            for (int i=0; i<recDefCount; i++) {
                int recId=data.getUI_16_littleEndian_onCurrentPos();
                String recName=data.getStringWithLengthUI_8_onCurrentPos();
                JDRecObject recObj=new JDRecObject(recName, recId);
                int recItemCount=data.getUI_16_littleEndian_onCurrentPos();
                int size=0;
                int id=0;
                String name;
                // Field type codes: 1, 5 and 6 make a number with flag true, 2 makes one with flag
                // false, 3 makes an enum, 4 makes a record reference, and 7 stops parsing; any
                // other type code reads no more bytes for that field.
                for (int j=0; j<recItemCount; j++) {
                    // cteme typ
                    int type=data.getUI_8_onCurrentPos();
                    switch (type) {
                        case 1: {
                            size=data.getUI_16_littleEndian_onCurrentPos();
                            name=data.getStringWithLengthUI_8_onCurrentPos();
                            recObj.addValue(new JDSimpleDiagNumber(name, true, size));
                            break;
                        }
                        case 2: {
                            size=data.getUI_16_littleEndian_onCurrentPos();
                            name=data.getStringWithLengthUI_8_onCurrentPos();
                            recObj.addValue(new JDSimpleDiagNumber(name, false, size));
                            break;
                        }
                        case 3: {
                            // 3. typ enum, id_enum, size_empty, name
                            id = data.getUI_16_littleEndian_onCurrentPos();
                            size = data.getUI_16_littleEndian_onCurrentPos();
                            // Enum fields must declare size 1, or parsing stops with false and the
                            // current record is not added.
                            if (size!=1)
                                return false;
                            name=data.getStringWithLengthUI_8_onCurrentPos();
                            // An enum id that is not in the map yields null here, and the
                            // getValues call then throws.
                            JDSimpleDiagEnum enumDef=enumMapping.get(id);
                            List<JDSimpleDiagEnumValue> vals = enumDef.getValues();
                            // The field gets its own enum named after the field, which holds the
                            // same value objects as the definition.
                            JDSimpleDiagEnum fieldEnum = new JDSimpleDiagEnum(name);
                            for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vals) {
                                fieldEnum.addValue(jDSimpleDiagEnumValue);
                            }
                            recObj.addValue(fieldEnum);                            
                            break;
                        }
                        case 4: {
                            size=data.getUI_16_littleEndian_onCurrentPos();
                            name=data.getStringWithLengthUI_8_onCurrentPos();
                            recObj.addValue(new JDSimpleDiagRecRef(name, size));
                            break;
                        }
                        case 5:{
                            size=data.getUI_16_littleEndian_onCurrentPos();
                            name=data.getStringWithLengthUI_8_onCurrentPos();
                            recObj.addValue(new JDSimpleDiagNumber(name, true, size));                            
                            break;
                        }
                        case 6:{
                            size         = data.getUI_16_littleEndian_onCurrentPos();
                            name         = data.getStringWithLengthUI_8_onCurrentPos();
                            recObj.addValue(new JDSimpleDiagNumber(name, true, size));
                            break;
                        }
                        case 7: {
                            return false;
                        }
                    }
                }
                // A record is added only after all its fields were read, so an early return drops
                // the record being read.
                decoder.addObject(recObj);
            }
        }
        res=true;
        return res;
    }
    public String getChName() {
        return chName;
    }
    public JDWelsaVel getDecoder() {
        return decoder;
    }

    /**
     * Builds a new decoder of app objects, one for each record that has exactly one value, using
     * the record's app stream id and that value's enum items; it expects every decoder object to
     * be a JDRecObject and every single value to be a JDSimpleDiagEnum, or the casts throw.
     */
    public JDWelsaVel getDecoderAsApp() {
        JDWelsaVel decoderApp=new JDWelsaVel();
        List<JDDiagObject> objs = decoder.getObjects();
        for (JDDiagObject jDDiagObject : objs) {
            JDRecObject rec=(JDRecObject)jDDiagObject;
            JDAppObject appObject=new JDAppObject(rec.getObjName(), rec.getIdInAppStream());
            if (rec.getValues().size()==1) {
                JDSimpleDiagEnum valueEnum=(JDSimpleDiagEnum)rec.getValues().get(0);
                List<JDSimpleDiagEnumValue> evals = valueEnum.getValues();
                for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : evals) {
                    appObject.getValues().add(jDSimpleDiagEnumValue);
                }
                decoderApp.addObject(appObject);
            }
        }
        return decoderApp;
    }
    @Override
    public void dataLost() {
        // A lost definition packet is only logged; the state built so far is kept.
        JDLogger.MsgE("data inconsistence in decoder record!!!");
    }

    @Override
    public void close() {
    }

    @Override
    public String getProcessorName() {
        return "DECODER";
    }
}
