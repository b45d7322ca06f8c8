/*
 * Checks Utils.zip in a temporary folder: a folder and a file zip to entries rooted at their own
 * names, with folder entries ending in a slash and empty folders kept, while an empty list and two
 * files sharing a name both give false.
 */
package com.sellaro.documentation.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Paths of files in the temporary folder, which the TemporaryFolder rule deletes after the
	 * test.
	 */
	private IPath path(String name) {
		return Path.fromOSString(new File(tmp.getRoot(), name).getPath());
	}

	@Test
	public void zipKeepsFoldersAndRefusesAnEmptyListAndTwoFilesOfOneName() throws Exception {
		File folder = tmp.newFolder("folder");
		new File(folder, "sub/empty").mkdirs();
		new File(folder, "sub/a.txt").createNewFile();
		File top = tmp.newFile("top.txt");
		assertTrue(Utils.zip(List.of(folder, top), path("out.zip")));
		Set<String> names = new TreeSet<String>();
		try (ZipFile zip = new ZipFile(path("out.zip").toFile())) {
			zip.stream().forEach(entry -> names.add(entry.getName()));
		}
		assertEquals(Set.of("folder/", "folder/sub/", "folder/sub/a.txt", "folder/sub/empty/", "top.txt"), names);

		assertFalse(Utils.zip(new ArrayList<File>(), path("empty.zip")));
		assertFalse(path("empty.zip").toFile().exists());

		// Both files are named top.txt and would need the same entry at the zip root.
		File other = new File(tmp.newFolder("other"), "top.txt");
		other.createNewFile();
		assertFalse(Utils.zip(List.of(top, other), path("twice.zip")));
	}
}
