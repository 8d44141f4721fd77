package evrania;

/**
 * Logging options...
 */
public class JDEvraNiaLogSettings {

    // supported archive types og 1sigfile
    public final static int ARCH_1SIG = 0;
    /**
     * These are the possible values of archType.
     */
    public final static int ARCH_DIL = 1;
    public final static int ARCH_BIN = 2;
    public final static int ARCH_DGA = 3;
    
    /**
     * The settings are static and mutable, which makes them global to the whole process. Callers
     * set them before decoding starts, as the Main classes do.
     */
    public static int archType = ARCH_1SIG;
    
    
    // logging data stream

    /**
     * Log channel decoder records during parsing.
     */
    public static boolean logChDecoderRec = false;

    /**
     * Save records into archives in xml format. Archives will be saved into directory called as archive
     * with postfix .xml .
     */
    public static boolean saveChDecodersAsXml = false;

    /**
     * Log received description records - nodes descriptions.
     */
    public static boolean logNodeDescRec = false;

    /**
     * Support app decoders when data are stored into Error prepos ptototol with same id.
     */
    public static boolean incompleteAppDecoderSupport = false;

    /**
     * Support old 1sig file header format.
     */
    public static boolean old1sigArchiveHeaderSupport = false;

    /**
     * Log all records with time records if decoding records.
     */
    public static boolean logAllTimeRecords = false;

    /**
     * Time record is logged and marked if value of file <-> cluster multiple was changed.
     */
    public static boolean logFileAndClusterCross = true;

    /**
     * Time record is logged and marked if value of cluster <-> mcp multiple was changed.
     */
    public static boolean logClusterCross = false;

    /**
     * Try check that okdr (next 0f/0s table) of older versions of EDC has (FF0xFF) on last row of 512B block.
     */
    public static boolean checkNext512BBlockIs0x0 = true;

    /**
     * Print existing channells.
     */
    public static boolean logExisitngChannells = true;
    /**
     * Disabled footer validity check.
     */
    public static boolean checkFootDiabled = true;

    /**
     * Valid header (xx xx -> node number) but invalid stream version number.
     */
    public static boolean ignoreInvalidStreamVersion = true;

    /**
     * Ignore invalid footer record id.Char inserted into archive.
     */
    public static boolean ignoreInvalidRecordId = true;

    /**
     * The class holds only static fields, so an instance carries no state.
     */
    public JDEvraNiaLogSettings() {
    }
}
