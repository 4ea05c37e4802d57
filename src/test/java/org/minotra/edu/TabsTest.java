/*
 * Checks the main menu's four buttons and the tab screen they open. MENU, TABS and CONTENT are
 * parallel arrays indexed by tab, so entry i of each belongs to the same tab. showsTab waits until
 * tab i's content view is shown. It then requires that tab's radio button to be the only one
 * checked and every other content view to be missing or hidden.
 */
package org.minotra.edu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import org.junit.Test;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.android.R;

/** The main menu's four buttons, the tabs and the back button. */
public class TabsTest extends AppTest {
	private static final int[] MENU = { R.id.main_mine_homework_btn, R.id.main_mine_study_btn, R.id.main_mine_picked_btn,
			R.id.main_mine_progress_btn };
	private static final int[] TABS = { R.id.main_fragment_homework_btn, R.id.main_fragment_study_btn,
			R.id.main_fragment_picked_btn, R.id.main_fragment_progress_btn };
	/** A view each tab's screen holds. */
	private static final int[] CONTENT = { R.id.mine_homework_listview, R.id.mine_study_student_name_tv,
			R.id.mine_picked_calendar_layout, R.id.mine_progress_listview };

	/** Tab `shown` is checked and only its screen shows. */
	private void showsTab(MainFragmentActivity tabs, int shown) {
		waitFor(() -> tabs.findViewById(CONTENT[shown]) != null && tabs.findViewById(CONTENT[shown]).isShown());
		for (int i = 0; i < TABS.length; i++) {
			assertTrue(((RadioButton) tabs.findViewById(TABS[i])).isChecked() == (i == shown));
			// Other tabs' screens may not exist yet, so a missing view counts as not shown.
			assertTrue(i == shown || tabs.findViewById(CONTENT[i]) == null || !tabs.findViewById(CONTENT[i]).isShown());
		}
	}

	@Test
	public void eachMenuButtonOpensItsTabTheTabsSwitchAndBackCloses() {
		Activity main = logIn();
		for (int i = 0; i < MENU.length; i++) {
			showsTab(openTab(main, MENU[i]), i);
		}
		MainFragmentActivity tabs = openTab(main, MENU[0]);
		// Goes out of order and comes back to tabs 0 and 2, so returning to an earlier tab is
		// checked as well.
		for (int i : new int[] { 1, 2, 3, 0, 2 }) {
			tabs.findViewById(TABS[i]).performClick();
			showsTab(tabs, i);
		}
		assertFalse(tabs.isFinishing());
		tabs.findViewById(R.id.main_fragment_back_btn).performClick();
		assertTrue(tabs.isFinishing());
	}
}
