/*
 * Counts successes and failures as longs starting at zero, reported as ok:N fail:M.
 */
package garronix;

//simple OK and FAIL counters
public class JDOkFail {
	
	private long ok;
	private long fail;
	
	public String toReportString() {
		return "ok:" + ok + " fail:" + fail;
	}

	public void addOK() {
		ok++;
	}
	
	public void addFail() {
		fail++;
	}

	public long getOk() {
		return ok;
	}

	public long getFail() {
		return fail;
	}
		
}
