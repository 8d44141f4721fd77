package obnenor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import testsupport.JDDecoderBytes;

/**
 * Test helper: writes a small version-1 archive into a folder. Records are added to one data
 * stream; write() cuts the stream into clusters (16-byte head: seq, overwrite, two time words,
 * uint32 little-endian each) laid round a ring of fileCount files of clustersPerFile clusters
 * (archive.001, ...), and writes the header file "A" (32 bytes: "ARCHIVE", uint16 version 1,
 * uint32 cluster count, uint32 cluster size). Clusters never written keep overwrite 0, which marks
 * the end of the archive; a stream longer than the ring overwrites its oldest clusters with the
 * overwrite count raised by one each round. Three zero bytes close the stream ("end of archive").
 */
public class JDTestArchiveWriter {
	/**
	 * Name of the header file; write() saves the 32-byte head under it next to archive.001 and the
	 * rest.
	 */
	public static final String HEADER = "A";

	private final int clusterSize;
	private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

	public JDTestArchiveWriter(int clusterSize) {
		this.clusterSize = clusterSize;
	}

	/**
	 * A record: head [overv 1, crc 1^id, id], the body, and two foot bytes holding the length of
	 * the id and the body (uint16 little-endian).
	 */
	public JDTestArchiveWriter add(int id, byte[] body) {
		raw(1, 1 ^ id, id);
		stream.write(body, 0, body.length);
		// The foot counts the id byte as well: a 5-byte body gives 6, 0. Bodies over 65534 bytes
		// do not fit the uint16.
		return raw((body.length + 1) & 0xFF, (body.length + 1) >> 8);
	}

	/** Bytes as they are, e.g. a damaged head. */
	public JDTestArchiveWriter raw(int... bytes) {
		for (int b : bytes)
			stream.write(b);
		return this;
	}

	/** An INVALID_DATA record head (id 255), then zeros up to the end of the current cluster. */
	public JDTestArchiveWriter endCluster() {
		raw(1, 1 ^ 255, 255);
		// Zeros are added until the stream length is a multiple of the data part of a cluster, so
		// the next record starts a new cluster. If the head already ends on a boundary, no zeros
		// are added.
		int dataSize = clusterSize - 16;
		while (stream.size() % dataSize != 0)
			stream.write(0);
		return this;
	}

	/** Writes the header file and the archive files; returns the header file. */
	public File write(File dir, int fileCount, int clustersPerFile) throws IOException {
		dir.mkdirs();
		int dataSize = clusterSize - 16;
		byte[] data = stream.toByteArray();
		// The +3 makes room for the three closing zero bytes, which come from the zero-filled file
		// arrays and not from data. With clusterSize 64 (48 data bytes) and 46 bytes of data: (46
		// + 3 + 47) / 48 = 2 clusters.
		int chunks = (data.length + 3 + dataSize - 1) / dataSize;
		int slots = fileCount * clustersPerFile;
		byte[][] files = new byte[fileCount][clustersPerFile * clusterSize];
		// Only the last `slots` clusters are written, so each slot is written once; older clusters
		// would be overwritten in the ring anyway.
		for (int i = Math.max(0, chunks - slots); i < chunks; i++) {
			int slot = i % slots;
			byte[] f = files[slot / clustersPerFile];
			int pos = (slot % clustersPerFile) * clusterSize;
			put32(f, pos, i);
			// The overwrite count is 1 on the first round and 2 on the second; 0 stays for
			// clusters never written.
			put32(f, pos + 4, 1 + i / slots);
			// Only the first time word is set; the second stays 0.
			put32(f, pos + 8, i * 1000);
			System.arraycopy(data, i * dataSize, f, pos + 16, Math.min(dataSize, data.length - i * dataSize));
		}
		for (int i = 0; i < fileCount; i++)
			save(new File(dir, String.format("archive.%03d", i + 1)), files[i]);
		byte[] head = new byte[32];
		// Byte 7 stays zero; the version is uint16 little-endian at 8..9.
		System.arraycopy("ARCHIVE".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 7);
		head[8] = 1;
		// Cluster count goes at 10 and cluster size at 14; bytes 18 to 31 stay zero.
		put32(head, 10, slots);
		put32(head, 14, clusterSize);
		File header = new File(dir, HEADER);
		save(header, head);
		return header;
	}

	/** Body of a DATA_RECORD (id 0x40): net, node, channel, size, payload. */
	public static byte[] data(int net, int node, int ch, byte[] payload) {
		return new JDDecoderBytes().u8(net).u8(node).u8(ch).u8(payload.length).raw(payload).bytes();
	}

	/** Body of a CHANNEL_DECODER_RECORD (id 7): net, node, channel, uint32 length, decoder. */
	public static byte[] decoder(int net, int node, int ch, byte[] decoder) {
		return new JDDecoderBytes().u8(net).u8(node).u8(ch).u32(decoder.length).raw(decoder).bytes();
	}

	/** The 16-byte time payload of channel 0xF3 (JDCurrentTime). */
	public static byte[] time(long hw1, long hw2, long usInHour, int hour, int day, int month, int year) {
		return new JDDecoderBytes().u32(hw1).u32(hw2).u32(usInHour).u8(hour).u8(day).u8(month).u8(year - 2000)
				.bytes();
	}

	/**
	 * Little-endian, and only the low 32 bits of v are kept.
	 */
	private static void put32(byte[] b, int pos, long v) {
		for (int i = 0; i < 4; i++)
			b[pos + i] = (byte) (v >> (8 * i));
	}

	private static void save(File f, byte[] b) throws IOException {
		try (OutputStream os = new FileOutputStream(f)) {
			os.write(b);
		}
	}
}
