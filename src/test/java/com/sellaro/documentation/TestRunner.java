/*
 * Finds the class files named *Test.class under com/sellaro/documentation in this bundle, loads
 * them through the bundle, runs them all in one JUnitCore pass that prints to standard out, then
 * prints a tally and exits.
 */
package com.sellaro.documentation;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs this fragment's *Test classes once the workbench window is up, then ends the JVM: with 0
 * when at least one test ran and none failed.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		int status = 1;
		try {
			Bundle bundle = FrameworkUtil.getBundle(getClass());
			List<Class<?>> classes = new ArrayList<Class<?>>();
			Enumeration<URL> entries = bundle.findEntries("com/sellaro/documentation", "*Test.class", true);
			// findEntries gives null when nothing matches, so no class is run and the status stays
			// 1.
			while (entries != null && entries.hasMoreElements()) {
				String path = entries.nextElement().getPath();
				// For /com/sellaro/documentation/actions/UtilsTest.class this drops the leading
				// slash and the six characters of .class, giving
				// com.sellaro.documentation.actions.UtilsTest.
				classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			JUnitCore junit = new JUnitCore();
			junit.addListener(new TextListener(System.out));
			Result result = junit.run(classes.toArray(new Class<?>[0]));
			System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, " + result.getFailureCount() + " failed");
			if (result.getRunCount() > 0 && result.wasSuccessful())
				status = 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Exiting here also ends the workbench, so the status reaches whatever launched it.
		System.exit(status);
	}
}
