/*
 * Stand-in for the licence of the login and licence manager (jdloginmanager), which is not part of
 * this project. It always answers the unprivileged level.
 */
package jdloginmanager;

public class JDLicence {
	public static final int PRIV_LEV_NONE=0;

	public int getPrivLev() {
		return PRIV_LEV_NONE;
	}
}
