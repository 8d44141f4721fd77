package calritix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test helper: builds a version-2 archive file. The header base is "ARCHIVE", uint16 version,
 * uint32 cluster count, cluster size and header size, uint8 stream version, uint32 topo hash
 * (little-endian, padded to 31 bytes), then the topo cache. The records are one stream over the
 * data of the clusters, each cluster starting with seq, overwrite and two time words.
 */
class JDV2ArchiveWriter {
	final ByteArrayOutputStream stream = new ByteArrayOutputStream();

	static void put(ByteArrayOutputStream out, long value, int bytes) {
		// Little-endian, low byte first; write keeps only the low 8 bits, so put(out, 0x1234, 2)
		// writes 0x34 then 0x12.
		for (int i = 0; i < bytes; i++) out.write((int) (value >> (8 * i)));
	}

	static byte[] header(int version, int clusterCount, int clusterSize, int topoLength) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("ARCHIVE\0".getBytes(StandardCharsets.US_ASCII));
		put(out, version, 2);
		put(out, clusterCount, 4);
		put(out, clusterSize, 4);
		put(out, 31 + topoLength, 4);
		put(out, 2, 1);
		put(out, 0x11223344, 4);
		// The fixed base is 8 + 2 + 4 + 4 + 4 + 1 + 4 = 27 bytes; these 4 zero bytes pad it to the
		// 31 counted in the header size.
		put(out, 0, 4);
		for (int i = 0; i < topoLength; i++) out.write(0x5A);
		return out.toByteArray();
	}

	/** A record head [overv 1, crc, id] and its body. */
	JDV2ArchiveWriter record(int id, int crc, byte[] body) {
		stream.write(1);
		stream.write(crc);
		stream.write(id);
		stream.writeBytes(body);
		return this;
	}

	static byte[] dataBody(int node, int ch, byte[] payload, int foot) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		put(b, node, 2);
		b.write(ch);
		// The length is one byte, so payloads must stay under 256 bytes; longData writes it as
		// uint16.
		b.write(payload.length);
		b.writeBytes(payload);
		put(b, foot, 2);
		return b.toByteArray();
	}

	JDV2ArchiveWriter data(int node, int ch, String payload) {
		// The crc byte is overv xor id: 1 ^ 64 = 65.
		return record(64, 1 ^ 64, dataBody(node, ch, payload.getBytes(), payload.length() + 5));
	}

	JDV2ArchiveWriter longData(int node, int ch, byte[] payload) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		put(b, node, 2);
		b.write(ch);
		put(b, payload.length, 2);
		b.writeBytes(payload);
		put(b, 0, 2);
		return record(65, 1 ^ 65, b.toByteArray());
	}

	/**
	 * Writes the header and one cluster per seq/overwrite pair; the cluster with seq s holds the
	 * part (s - smallest seq) of the stream; overwrite 0 is an unused cluster.
	 */
	File write(File f, int clusterSize, int[] seq, int[] ovr) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(header(2, seq.length, clusterSize, 40));
		byte[] data = stream.toByteArray();
		// Each cluster starts with a 16-byte head (seq 4, overwrite 4, two 4-byte time words), so
		// 4096-byte clusters carry 4080 data bytes.
		int part = clusterSize - 16;
		int oldest = Integer.MAX_VALUE;
		// Only used clusters set the oldest seq, so the seq of an unused cluster never moves the
		// stream start.
		for (int i = 0; i < seq.length; i++) if (ovr[i] != 0) oldest = Math.min(oldest, seq[i]);
		for (int i = 0; i < seq.length; i++) {
			byte[] cluster = new byte[part];
			// With part 4080, the cluster whose seq is oldest + 2 takes stream bytes from 8160.
			int from = (seq[i] - oldest) * part;
			// Clusters past the end of the stream and unused clusters stay zero-filled.
			if (ovr[i] != 0 && from < data.length)
				System.arraycopy(data, from, cluster, 0, Math.min(part, data.length - from));
			put(out, ovr[i] == 0 ? 0 : seq[i], 4);
			put(out, ovr[i], 4);
			put(out, 0, 8);
			out.writeBytes(cluster);
		}
		Files.write(f.toPath(), out.toByteArray());
		return f;
	}
}
