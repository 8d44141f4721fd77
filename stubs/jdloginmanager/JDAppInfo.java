/*
 * Stand-in for the login and licence manager (jdloginmanager), which is not part of this project.
 * Nobody signs in here: the licence it hands out always answers an unprivileged level, and there
 * is no key, setting or start that gives another one.
 */
package jdloginmanager;

public class JDAppInfo {
	private static final JDLicence lic=new JDLicence();

	public static JDLicence getLic() {
		return lic;
	}
}
