/*
 * Decodes a short channel data record: a four-byte header of net, node, channel and payload size,
 * then the payload. The whole record is read before any filtering, so the stream stays aligned
 * even when the record is dropped. Records of a foreign net are dropped. Channel 0xF3 goes to the
 * node's time holder, and every other channel goes to the processor the stream registers for that
 * node and channel. Each outcome is counted per key in an ok/fail tally that is reported as the
 * handler's statistics.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import obnenor.JDArchiveInputStream;

import java.io.InputStream;

import elnovio.JDChannelFinder;
import elnovio.JDRecordHandler2;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerData extends JDRecordHandler {
	/**
	 * Tallies successes and failures per key, such as "TIME_3_243" for the time channel of node 3,
	 * or processor name plus node and channel.
	 */
	private JDOkFailStats failStats = new JDOkFailStats();

	JDBuff buffHeader = new JDBuff(4);
	JDBuff buffData = new JDBuff(256);

	public JDRecordHandlerData(JDObneNorProcessor _stream) {
		super(_stream, JDRecordTypes.DATA_RECORD, "DATA_RECORD");
		// Overrun exceptions are turned on for the payload buffer; an exception escaping the body
		// makes the method return false unless it is a JDDiagStreamException.
		buffData.setThrowExceptionOnOverrun(true);
	}

	@Override
	public boolean processRecord(InputStream _in) throws JDDiagStreamException {
		boolean res = false;
		try {
			buffHeader.clear();
			buffData.clear();
			getBuffFromStream(_in, buffHeader, 4);

			int netIdx = buffHeader.getUI_8_onCurrentPos();
			int nodeIdx = buffHeader.getUI_8_onCurrentPos();
			int chIdx = buffHeader.getUI_8_onCurrentPos();
			// The size is one unsigned byte, so it is at most 255 and always fits the 256-byte
			// payload buffer.
			int size = buffHeader.getUI_8_onCurrentPos();

			// The payload is consumed here, before the net check, so a skipped record still leaves
			// the stream at the next record.
			getBuffFromStream(_in, buffData, size);
			if (JDRecordHandler.isLogAllRecords())
				JDLogger.MsgW("CH_DATA_RECORD CHANNELL:" + netIdx + " node:" + nodeIdx + " ch:" + chIdx + " size:" + size);

            if (JDEvraNiaLogSettings.logExisitngChannells) {
                JDChannelFinder chF = JDRecordHandler2.getChFinder();
                chF.addChannelData(nodeIdx, chIdx);
            }
			// A net id of -1 means the stream accepts every net.
			int stremNetIdx = stream.getNetId();
			// records of other nets are skipped when the stream is bound to one net
			if (stremNetIdx != -1)
				if (stremNetIdx != netIdx) {
					return true;
				}

			// channel 0xF3 carries the time of the node
			if (chIdx == 0xF3) {
				try {
					JDCurrentTime ct = stream.getTimeHolder4Channel(nodeIdx);
                    // The archive's time zone is passed only when one is set; otherwise the
                    // one-argument overload is used.
                    if (getStream().getTimeZoneOfArchive() != null) {
                        ct.processTime(buffData, getStream().getTimeZoneOfArchive());
                    } else {
                        ct.processTime(buffData);
                    }
					failStats.add("TIME_" + nodeIdx + "_" + chIdx, true);
					res = true;
				} catch (Error e) {
					// A java.lang.Error from time parsing is counted as a failure and rethrown as
					// a checked time-sync failure that carries the archive stream if there is one.
					failStats.add("TIME_" + nodeIdx + "_" + chIdx, false);
					throw new JDDiagStreamException(getArchiveInputStreamOrNull(_in), JDDiagStreamException.TIME_SYNC_PROCESSING_FAILED, JDCurrentTime.class.getName());
				}
			} else {
				// A null result means no processor is registered for this node and channel.
				JDIChannellDataProcessor dataProcessor = stream.getProcessor4(nodeIdx, chIdx);
				if (dataProcessor != null) {
					JDCurrentTime ct = stream.getTimeHolder4Channel(nodeIdx);
					try {
						res = dataProcessor.process(nodeIdx, chIdx, buffData, ct);
						failStats.add(dataProcessor.getProcessorName() + "_" + nodeIdx + "_" + chIdx, true);
					} catch (Error e) {
						failStats.add(dataProcessor.getProcessorName() + "_" + nodeIdx + "_" + chIdx, false);
						// Any Error from a processor is reported as an invalid record length,
						// naming the processor class.
						throw new JDDiagStreamException(getArchiveInputStreamOrNull(_in), JDDiagStreamException.INVALID_RECORD_LENGTH, dataProcessor.getClass().getName());
					}
				} else {
					JDLogger.MsgD("CH_DATA_RECORD net:" + netIdx + " node:" + nodeIdx + " ch:" + chIdx + " size:" + size);
					// Records without a processor are logged at debug level and still count as
					// handled.
					res = true;
				}
			}

		} catch (JDDiagStreamException e){
			// This is caught before the generic handler so that stream errors propagate to the
			// caller instead of becoming a false result.
			throw e;
		}
        catch (Exception ex) {
			ex.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns the stream as a JDArchiveInputStream for exception context, or null for any other
	 * InputStream type.
	 */
	public JDArchiveInputStream getArchiveInputStreamOrNull(InputStream _in) {
		JDArchiveInputStream in = null;
		if (_in instanceof JDArchiveInputStream) {
			in = (JDArchiveInputStream) _in;
		}
		return in;
	}
	
    @Override
    protected String getHandlerInternalStatistics() {
        return failStats.getStatsAsString();
    }


}
