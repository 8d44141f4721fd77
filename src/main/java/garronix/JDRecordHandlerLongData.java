/*
 * Decodes a long channel data record. It follows the same path as the short data handler: read the
 * whole record, drop foreign nets, route channel 0xF3 to the node's time holder and other channels
 * to their registered processor, and tally each outcome. The difference is a five-byte header
 * whose size field is 16-bit little-endian.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import obnenor.JDArchiveInputStream;

import java.io.InputStream;

import elnovio.JDChannelFinder;
import elnovio.JDRecordHandler2;

import jdbase.JDBuff;
import jdbase.JDLogger;

public class JDRecordHandlerLongData extends JDRecordHandler {

	
	private JDOkFailStats failStats = new JDOkFailStats();
	
	JDBuff buffHeader = new JDBuff(5);
	/**
	 * 64 KiB holds the largest size a 16-bit field can give, 65535 bytes.
	 */
	JDBuff buffData = new JDBuff(64 * 1024);

	public JDRecordHandlerLongData(JDObneNorProcessor stream) {
		super(stream, JDRecordTypes.LONG_DATA_RECORD, "LDATA_RECORD");
		buffData.setThrowExceptionOnOverrun(true);
	}

	@Override
	public boolean processRecord(InputStream _in) throws JDDiagStreamException {
		boolean res = false;
		try {
			buffHeader.clear();
			buffData.clear();
			getBuffFromStream(_in, buffHeader, 5);

			int netIdx = buffHeader.getUI_8_onCurrentPos();
			int nodeIdx = buffHeader.getUI_8_onCurrentPos();
			int chIdx = buffHeader.getUI_8_onCurrentPos();
			int size = buffHeader.getUI_16_littleEndian_onCurrentPos();

			// The payload is read before the net filter, so a dropped record is still fully
			// consumed.
			getBuffFromStream(_in, buffData, size);
			if (JDRecordHandler.isLogAllRecords())
				JDLogger.MsgW("CH_DATA_RECORD_LONG CHANNELL:" + netIdx + " node:" + nodeIdx + " ch:" + chIdx + " size:" + size);
			if (JDEvraNiaLogSettings.logExisitngChannells) {
				JDChannelFinder chF = JDRecordHandler2.getChFinder();
				chF.addChannelData(nodeIdx, chIdx);
			}
			// records of other nets are skipped when the stream is bound to one net (net id -1:
			// every net)
			int stremNetIdx = stream.getNetId();
			if ((stremNetIdx != -1) && (stremNetIdx != netIdx))
				return true;
			
			// channel 0xF3 carries the time of the node
			if (chIdx == 0xF3) {
				try {
					JDCurrentTime ct = stream.getTimeHolder4Channel(nodeIdx);
					// The archive's time zone is used only when it is set.
					if (getStream().getTimeZoneOfArchive() != null) {
						ct.processTime(buffData, getStream().getTimeZoneOfArchive());
					} else {
						ct.processTime(buffData);
					}
					failStats.add("TIME_" + nodeIdx + "_" + chIdx, true);
					res = true;
				} catch (Error e) {
					// A failure is tallied before the rethrow, so it shows up in the handler
					// statistics.
					failStats.add("TIME_" + nodeIdx + "_" + chIdx, false);
					throw new JDDiagStreamException(getArchiveInputStreamOrNull(_in), JDDiagStreamException.TIME_SYNC_PROCESSING_FAILED, JDCurrentTime.class.getName());
				}
			} else {
				// The key for a success or failure is the processor name, node and channel, for
				// example "NAME_2_10".
				JDIChannellDataProcessor dataProcessor = stream.getProcessor4(nodeIdx, chIdx);
				if (dataProcessor != null) {
					JDCurrentTime ct = stream.getTimeHolder4Channel(nodeIdx);
					try {
						res = dataProcessor.process(nodeIdx, chIdx, buffData, ct);
						failStats.add(dataProcessor.getProcessorName() + "_" + nodeIdx + "_" + chIdx, true);
					} catch (Error e) {
						failStats.add(dataProcessor.getProcessorName() + "_" + nodeIdx + "_" + chIdx, false);
						throw new JDDiagStreamException(getArchiveInputStreamOrNull(_in), JDDiagStreamException.INVALID_RECORD_LENGTH, dataProcessor.getClass().getName());
					}
				} else {
					// Unhandled channels are logged at debug level and are not treated as
					// failures.
					JDLogger.MsgD("CH_DATA_RECORD net:" + netIdx + " node:" + nodeIdx + " ch:" + chIdx + " size:" + size);
					res = true;
				}
			}

		} catch (JDDiagStreamException e) {
			// Stream errors pass through; any other exception is printed and the method returns
			// false.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

    /**
     * Gives the exception the archive stream for context, or null for any other stream type.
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
