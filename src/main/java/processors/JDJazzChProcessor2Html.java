/*
 * Decodes a channel's binary records, including nested record references, into indented text and
 * writes one four-column HTML row per buffer into numbered UTF-8 files. A new file starts every
 * 10000 calls. process first makes sure a file is open, then builds the row in memory through
 * processRecord, which walks the record descriptions from the diag table and reads the matching
 * bytes. The row reaches the file only if writingNeeded was set, either by a visible value or by a
 * decoding failure. createNewFile and close frame each file with its header and footer, and
 * dataLost writes nothing.
 */
package processors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import garronix.JDCurrentTime;
import garronix.JDIChannellDataProcessor;

import jdbase.JDBuff;
import jdbase.JDFilePath;
import jdbase.JDLogger;
import jdbase.JDTimeDate;
import jdbase.JDXmlReplacer;

import welsavel.JDRealDiagTable;
import welsavel.JDRecObject;
import welsavel.JDSimpleDiagEnum;
import welsavel.JDSimpleDiagEnumValue;
import welsavel.JDSimpleDiagNumber;
import welsavel.JDSimpleDiagRecRef;
import welsavel.JDSimpleDiagValue;

public class JDJazzChProcessor2Html implements JDIChannellDataProcessor{
    private JDRealDiagTable diagTable;
    private String outputDir;
    private String outputfilePrefix;
    private String outputfileExt;
    /**
     * Counted per process call, including empty buffers and buffers whose row is not written.
     */
    private int maxRecsInOutputFile = 10000;
    private int recsInOutputfile = 0;
    private int outputFileIdx = 0;
    private PrintStream ps;
    /**
     * Shared by process and processRecord. It is reset at each process call and set by any printed
     * value or by a failure, so a buffer whose values are all ignored leaves no row.
     */
    private boolean writingNeeded;

    /**
     *
     * @param diagTable
     * @param outputDir
     * @param outputfilePrefix
     * @param outputfileExt
     */
    public JDJazzChProcessor2Html(JDRealDiagTable diagTable, String outputDir, String outputfilePrefix, String outputfileExt) {
        this.diagTable = diagTable;
        this.outputDir = outputDir;
        this.outputfilePrefix = outputfilePrefix;
        this.outputfileExt = outputfileExt;
    }

    @Override
    public boolean process(int nodeId, int chId,JDBuff data, JDCurrentTime time) {
        // The count and the file open happen before the empty check, so an empty buffer still
        // counts toward the limit and can open a file.
        recsInOutputfile++;
        if(recsInOutputfile>maxRecsInOutputFile){
            createNewFile();
        }
        if(ps==null){
            createNewFile();
        }

        data.resetCurrentPosition();

        if(data.getLength()==0){
            return true;  // empty data is processed
        }

        writingNeeded = false;
        // The row is built in memory first, so that nothing is written when every value turns out
        // to be ignored.
        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(  4000 );
        PrintStream tmpPs=null;
        try{
            tmpPs = new java.io.PrintStream(baos,true,"UTF-8");
        }catch(UnsupportedEncodingException ex){
        	return false;
        }
        tmpPs.println("<tr>");
        tmpPs.println("<td>");
        // The time is formatted in a fixed GMT+1:00 zone.
        String timeString = JDTimeDate.geTimeDateStringWithLocalizedTZString(time.getTimeInMillis(), TimeZone.getTimeZone("GMT+1:00"));
        tmpPs.println(timeString);
        tmpPs.println("</td>");

        tmpPs.println("<td>");
        // The node and channel cells come from diagTable, not from the nodeId and chId arguments.
        tmpPs.println(diagTable.getNodeName());
        tmpPs.println("</td>");
        
        tmpPs.println("<td>");
        tmpPs.println(diagTable.getDecoderDesc());
        tmpPs.println("</td>");

        boolean notDone = true;

        tmpPs.println( "<td><pre>");

        while(notDone){
            // Reads the next top-level record id. processRecord then consumes that record's values
            // from the same position.
            int recID = data.getUI_8_onCurrentPos();

            boolean processedSuccesfully = processRecord(recID,chId,nodeId,data,1,tmpPs);

            if(data.getCurrentPosition()==data.getTail()){
                notDone = false;
            }
            // After an unknown id the rest of the buffer cannot be split into records, so decoding
            // stops. Setting writingNeeded makes sure the red error text reaches the file.
            if(processedSuccesfully==false){
                writingNeeded = true;
                notDone = false;
            }
        }

        tmpPs.println( "</pre></td>");

        if(writingNeeded==true){
            try{
                String content = baos.toString("UTF-8");
                // ps is null when no output file could be opened; the row is then lost and false
                // is returned.
                ps.print(content);
            }catch(Exception e){
                // A failure here drops the row and reports false.
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one record's values at the current position and writes indented text to tmpPs. It
     * returns false only when an id at any nesting level is unknown. Depth d indents by 2d spaces:
     * a top-level record at depth 1 puts its name at 2 spaces and its values at 4, and a nested
     * record's name goes at 6 spaces.
     */
    private boolean processRecord( int recID, int chId,int nodeId,JDBuff data, int recDepth,PrintStream tmpPs  ) {
        boolean res = false;

        JDRecObject jddo = (JDRecObject) diagTable.getDiagObject4RecId(nodeId,chId,recID);
        if(jddo==null){
            JDLogger.MsgE("unknown recId in stream node:" + nodeId + " chID:"+ chId + " recId:" + recID);
            printSpaces4RecDepth(recDepth, tmpPs);
            // The error goes into the row, so the failing spot is visible in the report.
            tmpPs.println( "<FONT COLOR=#FF0000><B>unknown recId in stream node:" + nodeId + " chID:"+ chId + " recId:" + recID + "</B></FONT>");

            return false;
        }

        // An ignored record still has all its bytes read, so that later records stay aligned with
        // the stream, but it prints only indentation.
        boolean ignoreRecord =jddo.isIgnore();
        
        printSpaces4RecDepth( recDepth,tmpPs );
        if (ignoreRecord==false) {
        	// prevedeni <> do formatu XML
        	tmpPs.println( "<B>" + JDXmlReplacer.replaceLessGreaterThanSign( jddo.getObjName()) + "</B>" );
        }

        int i = 0;// i for iterate

        List<JDSimpleDiagValue> values = jddo.getValues();
        for (JDSimpleDiagValue jDSimpleDiagValue : values) {
            if(jDSimpleDiagValue instanceof JDSimpleDiagEnum){
                JDSimpleDiagEnum en = (JDSimpleDiagEnum) jDSimpleDiagValue;
                // The byte is read before the ignore test for the same alignment reason.
                int enValue = data.getUI_8_onCurrentPos();

                if ( en.isIgnore() || ignoreRecord ) {
                    continue;
                }
                
                List<JDSimpleDiagEnumValue> vals = en.getValues();
                printSpaces4RecDepth(recDepth+1, tmpPs);

                // A match that is ignored also counts as processed, so the "unknown enum value"
                // line appears only when no entry matches at all.
                boolean processed = false;
                for (JDSimpleDiagEnumValue jDSimpleDiagEnumValue : vals) {
                    if(jDSimpleDiagEnumValue.getIdInAppStream()==enValue){
                    	if (jDSimpleDiagEnumValue.isIgnore() || ignoreRecord) {
                            processed = true;
                    		continue;
                    	}

                        writingNeeded = true;
                        // prevedeni <> do formatu XML
                        tmpPs.print( "<B>" + JDXmlReplacer.replaceLessGreaterThanSign( en.getValueName()) + ":</B>" );
                        tmpPs.println( JDXmlReplacer.replaceLessGreaterThanSign(jDSimpleDiagEnumValue.getValueName()));
                        processed = true;
                    }
                }
                if(processed==false){
                        writingNeeded = true;
                        // prevedeni <> do formatu XML
                        tmpPs.print( "<B>" + JDXmlReplacer.replaceLessGreaterThanSign( en.getValueName()) + ":</B>" );
                        tmpPs.println( "unknown enum value:" + enValue );
                }
            }else if(jDSimpleDiagValue instanceof JDSimpleDiagNumber){
                JDSimpleDiagNumber nmbrDesc=(JDSimpleDiagNumber) jDSimpleDiagValue;
                int size = nmbrDesc.getSize();
                long value=0;
                // Indentation is printed even for a value that is not shown.
                printSpaces4RecDepth(recDepth + 1, tmpPs);

                // ignored values are still read so that the stream position stays in sync
                if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                    writingNeeded = true;
                    // prevedeni <> do formatu XML
                    tmpPs.print( "<B>" + JDXmlReplacer.replaceLessGreaterThanSign( nmbrDesc.getValueName()) + ":</B>" );
                }
                if(nmbrDesc.isUnsigned()){
                    switch(size){
                        case 1:
                            value = data.getUI_8_onCurrentPos();
                            if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                                tmpPs.println(value);
                            }
                            break;
                        case 2:
                            value = data.getUI_16_littleEndian_onCurrentPos();
                            if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                                tmpPs.println(value);
                            }
                            break;
                        case 4:
                            value = data.getUI_32_littleEndian_onCurrentPos();
                            if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                                tmpPs.println(value);
                            }
                            break;
                        default:
                                // Sizes other than 1, 2 and 4 are read byte by byte and printed as
                                // comma-separated hex without padding. For example, the 3 bytes
                                // 0x01 0xab 0x00 print "0x1,0xab,0x0".
                                for ( i = 0; i < size; i++ ) {
                                            value = data.getUI_8_onCurrentPos();
                                            tmpPs.print( "0x" + Long.toHexString( value ) );
                                            if ( i != size - 1 ) {
                                                tmpPs.print( "," );
                                            }
                                        }
                                        tmpPs.println();
                            break;
                    }
                }else{
                    switch(size){
                        case 1:
                            value = data.getSI_8_onCurrentPos();
                            if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                                tmpPs.println(value);
                            }
                            break;
                        case 2:
                            value = data.getSI_16_littleEndian_onCurrentPos();
                            if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                                tmpPs.println(value);
                            }
                            break;
                        case 4:
                            value = data.getSI_32_littleEndian_onCurrentPos();
                            if ( !nmbrDesc.isIgnore() && !ignoreRecord ) {
                                tmpPs.println(value);
                            }
                            break;
                        default:
                                // Signed descriptions with other sizes are read as unsigned bytes,
                                // as above.
                                for ( i = 0; i < size; i++ ) {
                                            value = data.getUI_8_onCurrentPos();
                                            tmpPs.print( "0x" + Long.toHexString( value ) );
                                            if ( i != size - 1 ) {
                                                tmpPs.print( "," );
                                            }
                                        }
                                        tmpPs.println();
                            break;
                    }
                }
            }else if(jDSimpleDiagValue instanceof JDSimpleDiagRecRef ){
                // A reference takes no id byte from the stream: the id comes from the description,
                // and the nested values follow inline. The nested record is indented two levels
                // deeper.
                JDSimpleDiagRecRef recRef = (JDSimpleDiagRecRef) jDSimpleDiagValue;
                int  subRecID = recRef.getRecId();
                printSpaces4RecDepth( recDepth+1, tmpPs );
                res = processRecord( subRecID, chId, nodeId, data, recDepth + 2, tmpPs );
                printSpaces4RecDepth( recDepth+1, tmpPs );
                // A failure in a nested record stops this record too, and false goes back to
                // process.
                if(res==false){
                    return res;
                }
            }
        }
        return true;
    }

    private void printSpaces4RecDepth( int recDepth, PrintStream tmpPs ) {
        // Two spaces per depth level.
        for(int i=0;i<recDepth*2;i++){
            tmpPs.print(" ");
        }
    }

    @Override
    public void dataLost() {
    }
    @Override
    public void close(){
	   // Writes the footer and closes the stream. If that throws, the stream is dropped and a
	   // warning is logged.
	   JDLogger.MsgW("data output closed ");

        try{
            if(ps!=null){
                addFoot2HtmlReport(ps);
                ps.close();
            }
        }catch(Exception ex){
            ps = null;
            JDLogger.MsgW("data output close failed");
        }
    }

    /**
     *
     * @param psHtml
     */
    private static void addHeader2HtmlReport( PrintStream psHtml ) {
        // The header always has four columns, matching the rows built in process. A missing bundle
        // or key throws MissingResourceException, which createNewFile does not catch.
        if ( psHtml != null ) {
            psHtml.println( "<html>" );
            psHtml.println( "<head>" );
            psHtml.println( "<title></title>" );
            psHtml.println( "<meta charset=\"utf-8\">" );
            psHtml.println( "<meta name=\"viewport\" content=\"width=device-width\">" );
            psHtml.println( "<style type=\"text/css\">" );
            psHtml.println( ".datatable {font-size:12px;color:#ffffff;width:100%;border-width: 1px;}" );
            psHtml.println( ".datatable th {font-size:16px;background-color:#005696;border-width: 1px;padding: 1px;border-style: solid;border-color: #729ea5;text-align:center;}" );
            psHtml.println( ".datatable tr {background-color:#005696;border-style: solid;}" );
            psHtml.println( ".datatable td {vertical-align:top;font-size:12px;border-width: 1px;padding: 10px;border-style: solid;border-color: #729ea5;}" );
            psHtml.println( "</style>" );
            psHtml.println( "</head>" );
            psHtml.println( "<body style=\"background-color:#0099de\">" );
            ResourceBundle bundle = ResourceBundle.getBundle("JDModuleConvertor/Bundle");
            psHtml.println( "<table class=\"datatable\"><tr><th>" + bundle.getString("JDConvertorThread._txtTime") + "</th><th>" +
                            bundle.getString("JDConvertorThread._txtNode") + "</th><th>" +
                            bundle.getString("JDConvertorThread._txtChannel")
                            + "</th><th>" +
                            bundle.getString("JDConvertorThread._txtData")+ "</th></tr>" );
        }
    }

    /**
     *
     * @param psHtml
     */
    private static void addFoot2HtmlReport( PrintStream psHtml ) {
        if ( psHtml != null ) {
            psHtml.println( "</table></body></html>" );
        }
    }

    /**
     * Footer first, then a new index; the row count restarts at 1, as the call that opens the new
     * file is its first record.
     */
    private void createNewFile() {

        try {
            if(ps!=null){
                addFoot2HtmlReport(ps);
                ps.close();
            }
            outputFileIdx++;
            recsInOutputfile =1;
            // For example, prefix "rep" and extension "html" give rep1.html, then rep2.html. If
            // the open fails, ps stays null and the next call retries with the next index.
            ps = new PrintStream(new File(JDFilePath.getPathToFile(outputDir, outputfilePrefix + outputFileIdx + "." + outputfileExt)), "UTF-8");
            addHeader2HtmlReport(ps);
        }catch(java.io.FileNotFoundException ex){
            ps = null;
            // Only a missing or unwritable path is logged; an unsupported encoding leaves ps null
            // with no message.
            JDLogger.MsgE("html output file can not be created: " + ex.getMessage());
        }catch(UnsupportedEncodingException ex){
            ps = null;
        }
    }

    @Override
    public String getProcessorName( ) {
        // The name under which this processor identifies itself.
        return "HTML_REPORT";
    }

}
