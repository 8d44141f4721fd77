/*
 * Writes rows of decoded data into a series of numbered UTF-8 HTML table files, and starts a new
 * file once the row count passes a limit. Callers add rows with addRecord2HtmlTable and dataLost,
 * and each of them opens the first file when it is first needed. close then writes a closing row
 * and the footer; if no file was ever opened, it first opens one so the run still leaves a report.
 * The counters recsInOutputfile and outputFileIdx drive both the rollover and isEmpty, and
 * lastMsgIsDataLost folds a run of data-lost calls into one marker row. The node and channel
 * columns appear in the header and in every row only when the configuration enables them.
 */
package processors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import jdbase.JDFilePath;
import jdbase.JDTimeDate;

public class JDHtmlOutput {
    private String outputDir;
    private String outputfilePrefix;
    private String outputfileExt;
    /**
     * Rows allowed per file. With 5000, the call that brings the count to 5001 closes the current
     * file and becomes row 1 of the next one.
     */
    private int maxRecsInOutputFile = 5000;
    /**
     * Rows in the current file, counting the row being written. closeCurrentFile sets it to 0 and
     * createNewFile sets it to 1.
     */
    private int recsInOutputfile = 0;
    /**
     * Index of the last file opened or attempted. It starts at 0, so the first file gets index 1,
     * and it is never reset.
     */
    private int outputFileIdx = 0;
    /**
     * Null until the first row, after closeCurrentFile, and after a failed open.
     */
    private PrintStream ps;
    private JDJazzChProcessor2Html2Cfg cfg;

    /**
     * Set after a data-lost row is written. Each record and each new file clears it, so
     * consecutive dataLost calls write one marker per file.
     */
    private boolean lastMsgIsDataLost = false;

    /**
     *
     * @param outputDir
     * @param outputfilePrefix
     * @param outputfileExt
     */
    public JDHtmlOutput(String outputDir, String outputfilePrefix, String outputfileExt ) {
        // With this constructor the default configuration decides which columns appear.
        cfg = new JDJazzChProcessor2Html2Cfg();
        this.outputDir = outputDir;
        this.outputfilePrefix = outputfilePrefix;
        this.outputfileExt = outputfileExt;
    }

    /**
     *
     * @param outputDir
     * @param outputfilePrefix
     * @param outputfileExt
     * @param cfg
     */
    public JDHtmlOutput(String outputDir, String outputfilePrefix, String outputfileExt,JDJazzChProcessor2Html2Cfg cfg ) {

        // cfg must not be null, because the header and every row query it without a check.
        this.cfg = cfg;

        this.outputDir = outputDir;
        this.outputfilePrefix = outputfilePrefix;
        this.outputfileExt = outputfileExt;
    }

    /**
     * The order matters: the end row must go into the current file before closeCurrentFile appends
     * the footer. isEmpty is true only when no file was ever opened or attempted, and then
     * processingEndNoData opens file 1.
     */
    public void close(){
        if(isEmpty()){
            processingEndNoData();
        }else{
            processingEnd();
        }
        closeCurrentFile();
    }

    /**
     * Writes the footer only while a file is open, so a second call does nothing.
     */
    private void closeCurrentFile(){
        if(ps!=null){
            addFoot2HtmlReport(ps);
            // createNewFile sets this back to 1 right after it calls this method.
            recsInOutputfile =0;
            ps.close();
            ps = null;
        }
    }

    /**
     *
     * @param psHtml
     * @param cfg
     */
    private static void addHeader2HtmlReport( PrintStream psHtml,JDJazzChProcessor2Html2Cfg cfg ) {
        // Writes the head with the table styles and the header row. The columns must match the
        // cells that the row writers emit, which is why both test the same cfg flags.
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
            try{
                // The localized header follows the configuration too, as the fallback below does.
                ResourceBundle bundle = ResourceBundle.getBundle("JDModuleConvertor/Bundle");
                // A missing bundle or key throws MissingResourceException before println runs, so
                // the catch writes the whole header row and no partial row is left in the file.
                psHtml.println( "<table class=\"datatable\"><tr><th>" + bundle.getString("JDConvertorThread._txtTime") + "</th>" +
                                (cfg.isShowNode() ? "<th>" + bundle.getString("JDConvertorThread._txtNode") + "</th>" : "") +
                                (cfg.isShowChannel() ? "<th>" + bundle.getString("JDConvertorThread._txtChannel") + "</th>" : "")
                                + "<th>" +
                                bundle.getString("JDConvertorThread._txtData")+ "</th></tr>" );
            }catch(MissingResourceException e){
                // when can not obtain resource, write column names
                // withou localization
                String headStr = "<table class=\"datatable\"><tr><th>Time</th>";
                if(cfg.isShowNode()){
                    headStr += "<th>Node</th>";
                }
                if(cfg.isShowChannel()){
                    headStr += "<th>ch</th>";
                }
                headStr += "<th>Data</th></tr>";
                psHtml.println( headStr );
            }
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

    private void createNewFile() {

        // Closes the current file with its footer, advances the index and opens prefix + index +
        // "." + ext. For example, after 5000 rows in file 1, the next row gets count 5001, which
        // is over the limit, so prefix2.ext is opened with count 1.
        try {
            closeCurrentFile();
            // The record that opens the new file is its first row.
            recsInOutputfile =1;
            outputFileIdx++;
            // A fresh file may again start with a data-lost marker.
            lastMsgIsDataLost =false;
            ps = new java.io.PrintStream(new java.io.File(JDFilePath.getPathToFile(outputDir, outputfilePrefix + outputFileIdx + "." + outputfileExt)), "UTF-8");
            addHeader2HtmlReport(ps,cfg);
        }catch(java.io.FileNotFoundException ex){
            // On a failed open the index and count have already advanced, so a later retry uses
            // the next index.
            ps = null;
        }catch(UnsupportedEncodingException ex){
            ps = null;
        }
    }

    /**
     *
     * @param nodeName
     * @param decoderDesc
     */
    public void dataLost(String nodeName,String decoderDesc) {
        // The count is raised before the rollover test, as in addRecord2HtmlTable. If the file
        // cannot be opened, the count still grows and no row is written.
        if(lastMsgIsDataLost==false){
            recsInOutputfile++;
            if(recsInOutputfile>maxRecsInOutputFile){
                createNewFile();
            }
            // Opens the first file, or retries after an earlier open failed. If the rollover
            // branch already opened a file, this check is skipped.
            if(ps==null){
                createNewFile();
            }
            if(ps!=null){
                // The node and channel cells follow the configuration, as in the header.
                ps.println("<tr>");
                // A data-lost row has no time, so its time cell is empty.
                ps.println("<td>");
                ps.println("</td>");
                if(cfg.isShowNode()){
                    ps.println("<td>");
                    ps.println(nodeName); // node
                    ps.println("</td>");
                }
                if(cfg.isShowChannel()){
                    ps.println("<td>");
                    ps.println(decoderDesc); // channel
                    ps.println("</td>");
                }
                ps.println("<td>");
                ps.println("~~~DATA_LOST~~~"); // data
                ps.println("</td>");
                ps.println("</tr>");
                lastMsgIsDataLost = true;
            }
        }
        
    }

    /**
     * When processing ends and no data recs
     * was found
     */
    private void processingEndNoData () {
        // close calls this only when isEmpty holds, so the opened file is index 1 and holds only
        // this row between header and footer.
        createNewFile();
        if(ps!=null){
            ps.println("<tr>");
            ps.println("<td>");
            ps.println("</td>");
            if(cfg.isShowNode()){
                ps.println("<td>");
                ps.println(""); // node
                ps.println("</td>");
            }
            if(cfg.isShowChannel()){
                ps.println("<td>");
                ps.println(""); // channel
                ps.println("</td>");
            }
            ps.println("<td>");
            ps.println("processing END NO_DATA"); // data
            ps.println("</td>");
            ps.println("</tr>");
        }

    }

    private void processingEnd() {
        // This row does not add to the count, so a full file can end with the limit plus one rows.
        if(ps!=null){
            ps.println("<tr>");
            ps.println("<td>");
            ps.println("</td>");
            if(cfg.isShowNode()){
                ps.println("<td>");
                ps.println(""); // node
                ps.println("</td>");
            }
            if(cfg.isShowChannel()){
                ps.println("<td>");
                ps.println(""); // channel
                ps.println("</td>");
            }
            ps.println("<td>");
            ps.println("processing END"); // data
            ps.println("</td>");
            ps.println("</tr>");
        }

    }

    /**
     *
     * @param timeInMillis
     * @param nodeName
     * @param tableName
     * @param baos
     * @param nodeId
     * @param chId
     */
    public void addRecord2HtmlTable(
            long   timeInMillis,
            String nodeName,
            String tableName,
            ByteArrayOutputStream baos,
            int nodeId,int chId
            ) {

            // Clearing the flag first lets a later dataLost write a new marker after this record.
            lastMsgIsDataLost = false;
            recsInOutputfile++;
            if(recsInOutputfile>maxRecsInOutputFile){
                createNewFile();
            }
            if(ps==null){
                createNewFile();
            }
            // When no file could be opened the record is dropped, as dataLost does; the next
            // record retries.
            if(ps==null){
                return;
            }

            ps.println("<tr>");

            ps.println("<td>");
            // The configuration picks either the raw millisecond value or a formatted string in
            // the fixed GMT+1:00 zone.
            if(cfg.isTimeInMillisPlain()){
                ps.println("" + timeInMillis );
            }else {
                String timeString = JDTimeDate.geTimeDateStringWithLocalizedTZString(timeInMillis, TimeZone.getTimeZone("GMT+1:00"));
                ps.println(timeString);
            }
            ps.println("</td>");
            if(cfg.isShowNode()){
                ps.println("<td>");
                // The numeric node id is optional, but the name in parentheses is always written
                // when the node column is shown.
                if(cfg.isShowNodeId()){
                    ps.println(nodeId);
                }
                ps.println(" (" + nodeName + ")");
                ps.println("</td>");
            }

            if(cfg.isShowChannel()){
                ps.println("<td>");
                // For example, chId 3 and tableName "X" give the cell text "3 (X)".
                ps.println("" + chId + " (" + tableName + ")" );
                ps.println("</td>");
                
            }
            // The payload bytes are decoded as UTF-8 and printed without escaping. The pre block
            // keeps the line breaks and indentation the decoder produced.
            ps.println("<td><pre>");
            try{
                String content = baos.toString("UTF8");
                ps.print(content);
            }catch(Exception e){
                e.printStackTrace();
            }
            ps.println("</pre></td>");
            ps.println("</tr>");

    }

    public boolean isEmpty() {
        // This stays false after any file was opened, even after closeCurrentFile resets the row
        // count, because the index is never reset.
        return (recsInOutputfile == 0 && outputFileIdx == 0);
    }
}
