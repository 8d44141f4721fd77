/*
 * Static helpers that open and close an HTML report: the head with table styles and a four-column
 * localized header row, and the tags that close the document. Rows written between the two calls
 * must have exactly four cells.
 */
package processors;

import java.io.PrintStream;
import java.util.ResourceBundle;

public class JDJazzChProcessor2HTMLSupport {

    /**
     *
     * @param psHtml
     */
    public static void addHeader2HtmlReport( PrintStream psHtml ) {
        // A null stream produces no output.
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
            // There is no fallback here. A missing bundle or key throws MissingResourceException
            // out of this method, after the head has already been printed.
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
    public static void addFoot2HtmlReport( PrintStream psHtml ) {
        // Closes the table, body and html elements opened by the header.
        if ( psHtml != null ) {
            psHtml.println( "</table></body></html>" );
        }
    }
}
