/*
 * Logs in through the login screen against the test backend. A successful login stores the seeded
 * student's profile and session. Each missing or wrong input leaves the login screen open with its
 * own message, and a server that takes the connection but never replies ends in the time-out
 * toast.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.minotra.edu.activity.LoginActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.util.SharedPreferenceUtil;

/** Logging in with number and password. */
public class LoginTest extends AppTest {

	@Test
	public void seededStudentLogsInAndItsSessionIsStored() {
		logIn();
		App app = (App) context();
		assertEquals("张小明", SharedPreferenceUtil.getSPValue(app, "StudentName"));
		assertEquals("1001", app.getStudentId());
		assertEquals("20140001", app.getStudentNum());
		assertEquals("13812345678", SharedPreferenceUtil.getSPValue(app, "BzrTel"));
		assertEquals(36, app.getSessionId().length());
	}

	@Test
	public void missingOrWrongInputStaysOnTheLoginScreenWithItsMessage() {
		LoginActivity login = launch(LoginActivity.class);
		login.findViewById(R.id.login_user_login_btn).performClick();
		// With nothing typed the number message comes first; once the number is in, the password
		// message follows; only the third click waits on a reply.
		assertEquals(login.getString(R.string.login_please_input_username), latestToast());

		type(login, R.id.login_studentnum_edit, STUDENT_NUMBER);
		login.findViewById(R.id.login_user_login_btn).performClick();
		assertEquals(login.getString(R.string.login_please_input_userpwd), latestToast());

		type(login, R.id.login_password_edit, "654321");
		login.findViewById(R.id.login_user_login_btn).performClick();
		waitFor(() -> "学号或密码错误".equals(latestToast()));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// The refused login leaves OnlineId unset.
		assertEquals("", SharedPreferenceUtil.getSPValue(login, "OnlineId"));
	}

	@Test
	public void aServerThatAcceptsButNeverAnswersEndsInTheTimeOutMessage() throws Exception {
		backend.stop();
		// The backend is stopped and a plain socket listens on port 850 of the server host without
		// ever accepting. The connection completes through the backlog of 50, but no reply comes,
		// so the request ends in the time-out rather than a refused connection; try closes the
		// socket afterwards.
		try (ServerSocket stalled = new ServerSocket(850, 50, InetAddress.getByName("home.edu-portal.example"))) {
			LoginActivity login = launch(LoginActivity.class);
			type(login, R.id.login_studentnum_edit, STUDENT_NUMBER);
			type(login, R.id.login_password_edit, PASSWORD);
			login.findViewById(R.id.login_user_login_btn).performClick();
			waitFor(() -> "服务器响应超时，请稍候再试".equals(latestToast()), 20000);
			assertFalse(login.isFinishing());
		}
	}
}
