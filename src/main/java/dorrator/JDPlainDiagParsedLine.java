/*
 * Immutable holder for one parsed line of a plain diagnostic text file: the numeric time value,
 * the resolved decoder path and the payload bytes.
 */
package dorrator;

import jdbase.JDBuff;

public class JDPlainDiagParsedLine {
    private long ec;
    private String decoder;
    private JDBuff data;

    public JDPlainDiagParsedLine(long ec, String decoder, JDBuff data) {
        this.ec = ec;
        this.decoder = decoder;
        this.data = data;
    }

    public long getEc() {
        return ec;
    }

    public String getDecoder() {
        return decoder;
    }


    public JDBuff getData() {
        return data;
    }

    @Override
    public String toString() {
        // Shows the payload as a hex string rather than as the buffer object.
        return "JDPlainDiagParsedLine{" +
                "ec=" + ec +
                ", decoder=" + decoder +
                ", data=" + data.getDataAsPlainHexString() +
                '}';
    }
}
