/*
 * Reads a channel decoder record. The seven-byte header holds net, node and channel bytes and a
 * 32-bit little-endian body length. When XML saving is on and the body is not empty, it reads the
 * body, decodes it and saves the decoder tree to a file named after node and channel. Otherwise it
 * skips the body.
 */
package garronix;

import evrania.JDEvraNiaLogSettings;

import java.io.InputStream;

import jdbase.JDBuff;
import jdbase.JDLogger;

import processors.JDDecoderProcessor;

import welsavel.JDWelsaVel;

public class JDRecordHandlerDecoder extends JDRecordHandler {

	JDBuff buffHeader = new JDBuff(38);

	public JDRecordHandlerDecoder(JDObneNorProcessor parent) {
		super(parent, JDRecordTypes.CHANNEL_DECODER_RECORD, "CH_DECODER_RECORD");
	}

	@Override
	public boolean processRecord(InputStream _in) {
		boolean res = false;
		try {
			buffHeader.clear();
			// Only 7 of the 38 header bytes are used.
			getBuffFromStream(_in, buffHeader, 7);

			int netIdx = buffHeader.getUI_8_onCurrentPos();
			int nodeIdx = buffHeader.getUI_8_onCurrentPos();
			int chIdx = buffHeader.getUI_8_onCurrentPos();
			// Bytes 3 to 6 hold the body length in little-endian order.
			long length = buffHeader.getUI_32_littleEndian(3);

			if (JDEvraNiaLogSettings.logChDecoderRec)
				JDLogger.MsgW("CH_DECODER_RECORD net:" + netIdx + " nodeId:" + nodeIdx + " chID:" + chIdx + " length:" + length);

			if (JDEvraNiaLogSettings.saveChDecodersAsXml && length > 0) {
				JDBuff decoderBuff = new JDBuff((int) length);
				getBuffFromStream(_in, decoderBuff, (int) length);
				JDLogger.MsgW("CH_DECODER:\n" + decoderBuff.getDataAsString());
				JDDecoderProcessor decProc = new JDDecoderProcessor();
				boolean decoded=decProc.process(nodeIdx, chIdx, decoderBuff,null);
				if(decoded){
					// The file name encodes node and channel; node 2, channel 128 gives
					// "N_2_CH_128_.xml".
					JDWelsaVel.saveObjectTree(decProc.getDecoder(), "N_"+nodeIdx+"_CH_"+chIdx+"_.xml");
                    if(nodeIdx==2 && chIdx==128)
                        JDWelsaVel.saveObjectTree(decProc.getDecoderAsApp(), "app_decoder_kbt.xml");
				}
				// The record counts as handled whether or not decoding succeeded.
				res = true;
			} else {
				// skip may consume fewer bytes than asked, for example at the end of the stream; a
				// short skip gives false. A zero length skips nothing and gives true.
				long skipped = _in.skip(length);
				if (skipped != length)
					res = false;
				else
					res = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
