/*
 * Drives the start flow under Robolectric. Each test launches the splash screen, runs two seconds
 * of main-looper time so that it finishes, and checks which screen it hands over to. With no saved
 * app status the three-page guide shows, and its last page's button leads to login and saves the
 * status. With the status saved the splash goes to login, and with a student name and id also
 * stored it goes to the main menu.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.minotra.edu.activity.LoginActivity;
import org.minotra.edu.activity.MainActivity;
import org.minotra.edu.activity.SplashActivity;
import org.minotra.edu.activity.WelcomActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.util.SharedPreferenceUtil;

/** The start screen leads to the guide, the login or the main menu. */
public class StartTest extends AppTest {

	private SplashActivity splashShown() {
		SplashActivity splash = launch(SplashActivity.class);
		// Runs the main looper's tasks due within the next two seconds; the splash must be
		// finishing by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageLeadsToLogin() {
		WelcomActivity welcome = follow(splashShown(), WelcomActivity.class);
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		View start = welcome.findViewById(R.id.welcome_startup_btn);
		assertEquals(3, pager.getAdapter().getCount());
		// The start button stays hidden until the last of the three pages, index 2, is current.
		assertEquals(View.INVISIBLE, start.getVisibility());

		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();

		follow(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());
		assertTrue(SharedPreferenceUtil.getAppStatus(context()));
	}

	@Test
	public void laterRunsGoToLoginOrStraightToTheMainMenu() {
		SharedPreferenceUtil.saveAppStatus(context());
		follow(splashShown(), LoginActivity.class);

		// Once a student name and id are stored as well, the splash skips login.
		SharedPreferenceUtil.saveSPValue(context(), "StudentName", "张小明");
		SharedPreferenceUtil.saveSPValue(context(), "StudentId", "1001");
		follow(splashShown(), MainActivity.class);
	}
}
