/*
 * Receives each EC with its time, its finish, and overflow and restart marks.
 */
package welsavel;

public interface JDIEcAdder {
	void addEc(long ecNumber,long time,boolean forceFullRecord);
	void addEcFinish();
	void addOverflow();
	void addRestart();
}
