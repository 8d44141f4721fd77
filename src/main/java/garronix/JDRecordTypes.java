/*
 * Defines the numeric record type codes that each handler registers with through its super
 * constructor. Each old description code is its new code plus 16 (3 and 19, 4 and 20, 5 and 21, 6
 * and 22), and handlers for description records register under both codes.
 */
package garronix;

public final class JDRecordTypes {
	public static final int VERSION_RECORD = 0;

	public static final int STREAM_DESCRIPTION_RECORD_NEW = 3;
	public static final int STREAM_DESCRIPTION_RECORD_OLD = 19;

	public static final int NET_DESCRIPTION_RECORD_NEW = 4;
	public static final int NET_DESCRIPTION_RECORD_OLD = 20;

	public static final int NODE_DESCRIPTION_RECORD_NEW = 5;
	public static final int NODE_DESCRIPTION_RECORD_OLD = 21;

	public static final int CHANNEL_DESCRIPTION_RECORD_NEW = 6;
	public static final int CHANNEL_DESCRIPTION_RECORD_OLD = 22;

	//all new
	
	public static final int CHANNEL_DECODER_RECORD = 7;
	public static final int NET_STATUS_RECORD = 8;
	public static final int NODE_STATUS_RECORD = 9;
	public static final int CHANNEL_STATUS_RECORD = 10;

	public static final int TIME_STAMP_RECORD = 16;

	public static final int COMMAND_ACK_RECORD = 33;
	public static final int MOVE_STATUS_RECORD = 34;

	/**
	 * DATA_RECORD has a one-byte payload size and LONG_DATA_RECORD has a two-byte one.
	 */
	public static final int DATA_RECORD = 64;
	public static final int LONG_DATA_RECORD = 65;

	/**
	 * 255 is the largest value of an unsigned byte.
	 */
	public static final int INVALID_DATA_RECORD = 255;

}
