package org.minotra.edu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;



import com.activeandroid.ActiveAndroid;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.minotra.edu.activity.LoginActivity;
import org.minotra.edu.activity.MainActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.android.R;
import org.minotra.edu.backend.BackendServer;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, and helpers that drive the
 * app as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The seeded student of stubs/backend/seed.json and its password. */
	protected static final String STUDENT_NUMBER = "20140001";
	protected static final String PASSWORD = "123456";

	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = BackendServer.start();
	}

	@After
	public void stopBackend() {
		ActiveAndroid.dispose();
		backend.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, with short sleeps for the workers, until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	protected void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Starts the activity the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!expected.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent);
		return controller.setup().get();
	}

	/** Opens the main menu's tab (one of its four buttons) and returns the tab screen. */
	protected MainFragmentActivity openTab(Activity main, int buttonId) {
		main.findViewById(buttonId).performClick();
		return follow(main, MainFragmentActivity.class);
	}

	/** Opens the main menu's tab and closes it at once, then runs the looper for a second while its replies come in. */
	protected void openAndCloseTab(Activity main, int buttonId) {
		main.findViewById(buttonId).performClick();
		Intent tab = shadowOf(main).getNextStartedActivity();
		synchronized (backend.backend()) { // the stand-in answers once the tab has closed
			Robolectric.buildActivity(MainFragmentActivity.class, tab).setup().pause().stop().destroy();
		}
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected void type(Activity activity, int editId, String text) {
		((EditText) activity.findViewById(editId)).setText(text);
	}

	/** Measures and lays the view out, as a frame would, so that a later layout request shows. */
	protected static void layOut(View view) {
		view.requestLayout();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	/** The rows a list shows, headers and footers left out. */
	protected int rowCount(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The text of a view in row `position` of the list, as its adapter binds it. */
	protected String rowText(ListView list, int position, int textViewId) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textViewId)).getText().toString();
	}

	/** Presses the positive button of the latest dialog that asks for a confirmation. */
	protected AlertDialog confirmLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	protected String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs the seeded student in through the login screen and returns the main menu it opens. */
	protected Activity logIn() {
		return logIn(STUDENT_NUMBER);
	}

	/** Logs a seeded student in (password 123456) and returns the main menu it opens, the update offer declined. */
	protected Activity logIn(String studentNumber) {
		Activity main = openMainMenu(studentNumber);
		AlertDialog update = updateOffer();
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Logs a seeded student in through the login screen and returns the main menu it opens. */
	protected MainActivity openMainMenu(String studentNumber) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_studentnum_edit, studentNumber);
		type(login, R.id.login_password_edit, PASSWORD);
		login.findViewById(R.id.login_user_login_btn).performClick();
		waitFor(login::isFinishing);
		SharedPreferenceUtil.saveAppStatus(context());
		return follow(login, MainActivity.class);
	}

	/** Waits for the main menu's offer of the stand-in's newer version. */
	protected AlertDialog updateOffer() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
