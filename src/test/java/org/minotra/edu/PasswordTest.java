/*
 * Reaches the password screen from the lesson tab through account settings and checks it in two
 * stages. First come the local input checks, each with its own toast. Then comes a change the
 * backend accepts, after which only the new password logs in.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.minotra.edu.activity.AccountSettingsActivity;
import org.minotra.edu.activity.LoginActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.PasswordAlterActivity;
import org.minotra.edu.android.R;

/** Changing the password. */
public class PasswordTest extends AppTest {

	private PasswordAlterActivity openPasswordScreen() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_account_set_btn).performClick();
		AccountSettingsActivity settings = follow(tab, AccountSettingsActivity.class);
		settings.findViewById(R.id.account_setting_change_pwd_btn).performClick();
		return follow(settings, PasswordAlterActivity.class);
	}

	private void submit(PasswordAlterActivity screen, String old, String fresh, String confirm) {
		type(screen, R.id.password_alter_old_pwd_edit, old);
		type(screen, R.id.password_alter_new_pwd_edit, fresh);
		type(screen, R.id.password_alter_confirm_pwd_edit, confirm);
		screen.findViewById(R.id.password_alter_submit_btn).performClick();
	}

	@Test
	public void eachInputCheckShowsItsOwnMessage() {
		PasswordAlterActivity screen = openPasswordScreen();
		// Each row holds old, new, confirm and the expected toast, and passes every check that
		// failed a row above it. The checks must therefore run in this order: empty old, empty
		// new, too short (five characters), too long (seventeen), empty confirm, mismatch.
		String[][] cases = {
				{ "", "abcdef", "abcdef", screen.getString(R.string.password_alter_oldpwd_empty) },
				{ PASSWORD, "", "", screen.getString(R.string.password_alter_newpwd_empty) },
				{ PASSWORD, "abcde", "abcde", screen.getString(R.string.password_alter_pwd_min_error) },
				{ PASSWORD, "abcdefghijklmnopq", "abcdefghijklmnopq", screen.getString(R.string.password_alter_pwd_max_error) },
				{ PASSWORD, "abcdef", "", screen.getString(R.string.password_alter_confirmpwd_empty) },
				{ PASSWORD, "abcdef", "abcdeg", screen.getString(R.string.password_alter_pwd_not_equals) } };
		for (String[] c : cases) {
			submit(screen, c[0], c[1], c[2]);
			assertEquals(c[3], latestToast());
		}
		// Each toast is read straight after the click, without waiting, and one screen serves
		// every case since none of them closes it.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void afterAChangeOnlyTheNewPasswordLogsIn() {
		PasswordAlterActivity screen = openPasswordScreen();
		submit(screen, "000000", "abcdef", "abcdef");
		// A wrong old password passes the local checks and is refused with the backend's message.
		waitFor(() -> "原密码错误".equals(latestToast()));
		assertFalse(screen.isFinishing());

		submit(screen, PASSWORD, "abcdef", "abcdef");
		waitFor(screen::isFinishing);
		assertEquals(screen.getString(R.string.password_alter_success), latestToast());

		// A fresh login proves the backend kept the change: the old PASSWORD is now refused and
		// abcdef logs in.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_studentnum_edit, STUDENT_NUMBER);
		type(login, R.id.login_password_edit, PASSWORD);
		login.findViewById(R.id.login_user_login_btn).performClick();
		waitFor(() -> "学号或密码错误".equals(latestToast()));
		type(login, R.id.login_password_edit, "abcdef");
		login.findViewById(R.id.login_user_login_btn).performClick();
		waitFor(login::isFinishing);
		assertTrue(login.isFinishing());
	}
}
