/*
 * Checks the two date formatters against server dates with a space or a T between day and time, a
 * day alone, text that is not a date, and null.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.minotra.edu.util.Constants;

/** The date forms the screens show server dates in. */
public class ConstantsTest {

	@Test
	public void serverDatesAreShownAsDayOrDayAndTime() {
		// formatDate keeps only the day part, while getNowFormatDateBySe turns the T into a space
		// and fills a missing time with zeros; non-date text passes through unchanged and null
		// becomes an empty string.
		assertEquals("2026-11-12", Constants.formatDate("2026-11-12 19:30:00"));
		assertEquals("2026-11-12", Constants.formatDate("2026-11-12T19:30:00"));
		assertEquals("2026-11-12 19:30:00", Constants.getNowFormatDateBySe("2026-11-12T19:30:00"));
		assertEquals("2026-11-12 00:00:00", Constants.getNowFormatDateBySe("2026-11-12"));
		assertEquals("not a date stays as it came", "下周一", Constants.formatDate("下周一"));
		assertEquals("", Constants.formatDate(null));
	}
}
