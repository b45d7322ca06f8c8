/*
 * Stand-in for com.sun.servicetag.SystemEnvironment, a class internal to old JDKs that Java 17
 * no longer has: it gives the running system's name and version.
 */
package com.sun.servicetag;

public class SystemEnvironment {

	public static SystemEnvironment getSystemEnvironment() {
		return new SystemEnvironment();
	}

	public String getOsName() {
		return System.getProperty("os.name");
	}

	public String getOsVersion() {
		return System.getProperty("os.version");
	}
}
