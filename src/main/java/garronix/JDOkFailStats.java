/*
 * Keeps a success/failure counter per name, creating it on the first add for that name, and
 * reports each counter on its own line in HashMap iteration order, so the order is unspecified.
 */
package garronix;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// OK and FAIL counters for any names
public class JDOkFailStats {
	
	private final Map<String, JDOkFail> statisticMap = new HashMap<String, JDOkFail>(); 

	public void add(String objName, boolean ok) {
		JDOkFail counter = statisticMap.get(objName);
		if (counter == null) {
			counter = new JDOkFail();
			statisticMap.put(objName, counter);
		}
		if (ok) {
			counter.addOK();
		} else {
			counter.addFail();
		}
	}
	
	public String getStatsAsString() {
		// With no names added the result is an empty string.
		String res = "";
		Set<Map.Entry<String, JDOkFail>> entrySet = statisticMap.entrySet();
		for (Map.Entry<String, JDOkFail> entry : entrySet) {
			String key = entry.getKey();
			JDOkFail value = entry.getValue();
			res += key + " " + value.toReportString() + "\n";
		}
		return res;
	}
}
