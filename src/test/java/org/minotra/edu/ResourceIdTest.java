/*
 * Checks each int resource id that aapt wrote to target/aapt/R.txt against the same-named field of
 * the committed R class.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** The committed R.java and the resources aapt compiled from res/ give every resource the same id. */
public class ResourceIdTest {

	@Test
	public void everyResourceOfResHasTheIdRJavaGivesIt() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target", "aapt", "R.txt"));
		int checked = 0;
		for (String line : lines) {
			String[] parts = line.split(" ");
			// Lines read "int type name value"; int[] lines and styleable entries are skipped, and
			// Long.decode reads the hex value.
			if (!parts[0].equals("int") || parts[1].equals("styleable")) {
				continue;
			}
			Class<?> type = Class.forName("org.minotra.edu.android.R$" + parts[1]);
			assertEquals(parts[1] + "/" + parts[2], (int) Long.decode(parts[3]).longValue(), type.getField(parts[2]).getInt(null));
			checked++;
		}
		assertEquals(true, checked > 0);
	}
}
