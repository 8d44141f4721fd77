/*
 * Lets a channel processor report a statistics text and the count of records it added.
 */
package garronix;

public interface JDIChannellDataProcessorStats {
	
	String getStatistics();

	int getAddedRecsCount();
}
