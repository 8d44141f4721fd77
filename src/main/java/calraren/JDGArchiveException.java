/*
 * Checked exception carrying the localized message that JDGArchive reports on failure.
 */
package calraren;

public class JDGArchiveException extends Exception {
	
    public JDGArchiveException(String string) {
        super(string);
    }
    
}
