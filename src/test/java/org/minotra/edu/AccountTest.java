/*
 * Drives the account settings screen from the mine tab and checks its effects on the app and on
 * the test backend's data. The upload test takes a photo through the camera intent across a
 * recreated screen. It then follows the upload to the stored face path, the preference copy, the
 * image loader's cache and the drawn pixels. The log-out test checks the task-clearing start of
 * the login screen, the emptied preference and session id, and that the old session no longer
 * works on the server. The last test only resolves and opens the face view screen.
 */
package org.minotra.edu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.minotra.edu.activity.AccountSettingsActivity;
import org.minotra.edu.activity.ChangeFaceImgActivity;
import org.minotra.edu.activity.InstructionsActivity;
import org.minotra.edu.activity.LoginActivity;
import org.minotra.edu.activity.MainFragmentActivity;
import org.minotra.edu.activity.WelcomActivity;
import org.minotra.edu.android.App;
import org.minotra.edu.android.R;
import org.minotra.edu.util.SharedPreferenceUtil;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Account settings (face, help, instructions, log out) and the face view screen. */
public class AccountTest extends AppTest {

	/**
	 * Logs in, opens the tab behind main_mine_picked_btn, taps the account settings button and
	 * starts the screen it asked for; the upload test repeats these steps by hand because it needs
	 * the controller.
	 */
	private AccountSettingsActivity openSettings() {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_account_set_btn).performClick();
		return follow(tab, AccountSettingsActivity.class);
	}

	/**
	 * Reads the first seeded student from the backend's live data, so it shows whatever the server
	 * stored during the test.
	 */
	private JSONObject student() {
		return backend.backend().data().getJSONArray("students").getJSONObject(0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void uploadedFaceIsStoredAndShown() throws Exception {
		MainFragmentActivity tab = openTab(logIn(), R.id.main_mine_picked_btn);
		tab.findViewById(R.id.mine_picked_account_set_btn).performClick();
		// Built with a kept controller rather than through follow, so that this same screen can be
		// recreated later.
		ActivityController<AccountSettingsActivity> controller = Robolectric.buildActivity(AccountSettingsActivity.class,
				shadowOf(tab).getNextStartedActivity()).setup();
		AccountSettingsActivity before = controller.get();
		assertEquals("张小明", ((TextView) before.findViewById(R.id.account_setting_name_tv)).getText().toString());

		// The upload button opens a dialog; clicking the parent of its first popup_text view picks
		// that row, which here must start the camera.
		before.findViewById(R.id.account_setting_upload_faceimg_btn).performClick();
		((View) ShadowDialog.getLatestDialog().findViewById(R.id.popup_text).getParent()).performClick();
		Intent camera = shadowOf(before).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen is rebuilt while the camera is open, as after the system reclaimed it.
		AccountSettingsActivity settings = controller.recreate().get();
		// The camera intent carries the file Uri the screen chose. The result is later delivered
		// to the recreated screen, so the upload only succeeds if the screen kept this path across
		// recreation.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The parent directories are created here because FileOutputStream cannot create them, and
		// nothing else has made them.
		Files.createDirectories(Paths.get(output.getPath()).getParent());
		// The camera's picture: a teal square with a yellow disc in its middle.
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF008080);
		Paint yellow = new Paint();
		yellow.setColor(Color.YELLOW);
		new Canvas(picture).drawCircle(120, 120, 60, yellow);
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			// Written as a JPEG at quality 90, so the file is a real image that the screen can
			// read and upload.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The original camera intent is passed back as the request, so the result matches what the
		// screen started; it goes to the recreated screen, not to the one that started the camera.
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);

		// waitFor keeps idling the main looper until the upload reply has posted its toast.
		waitFor(() -> "文件上传成功".equals(latestToast()));
		String face = student().getString("Faceimg");
		assertTrue(face.startsWith("upload/face/"));
		// The face path the server stored must also be the copy saved in shared preferences under
		// Faceimg.
		assertEquals(face, SharedPreferenceUtil.getSPValue(settings, "Faceimg"));
		// The loader's memory cache keys start with the image address and carry more text after
		// it, so a prefix match on the stored path is used.
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream()
				.anyMatch(key -> key.startsWith("http://img.example:850/" + face)));
		// The whole picture fills the face, so its centre is yellow; the picture's corner alone is teal there.
		ImageView faceView = settings.findViewById(R.id.account_setting_head_imageview);
		// The face view is drawn into an offscreen bitmap of its own size, so the check sees what
		// the view shows rather than the source file.
		waitFor(() -> {
			Bitmap shown = Bitmap.createBitmap(faceView.getWidth(), faceView.getHeight(), Bitmap.Config.ARGB_8888);
			faceView.draw(new Canvas(shown));
			int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			// High red and green with low blue means yellow; teal has almost no red, so a view
			// showing only a corner of the picture fails this check.
			return Color.red(centre) > 200 && Color.green(centre) > 200 && Color.blue(centre) < 100;
		});
	}

	@Test
	public void helpAndInstructionsOpenTheirScreensAndLogOutEndsTheSession() {
		AccountSettingsActivity settings = openSettings();
		// The session id is kept before logging out so the old session can be tried against the
		// server afterwards.
		App app = (App) settings.getApplication();
		String session = app.getSessionId();
		// follow fails unless each button starts exactly the named screen.
		settings.findViewById(R.id.account_setting_welcome_btn).performClick();
		follow(settings, WelcomActivity.class);
		settings.findViewById(R.id.instructions_activity_btn).performClick();
		follow(settings, InstructionsActivity.class);

		settings.findViewById(R.id.account_setting_exit_login_btn).performClick();
		// Log out first asks for confirmation; pressing the positive button carries it out.
		confirmLatestDialog();
		// Masking keeps other flags from mattering: flags of 0x10008000 plus any extra bits still
		// AND to the mask, but a missing CLEAR_TASK leaves only 0x10000000.
		int clearsTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clearsTask, shadowOf(settings).peekNextStartedActivity().getFlags() & clearsTask);
		follow(settings, LoginActivity.class);
		// After log out, both the saved student name and the app's session id read as empty
		// strings rather than null.
		assertEquals("", SharedPreferenceUtil.getSPValue(settings, "StudentName"));
		assertEquals("", app.getSessionId());

		// Keys compare without case, so a lookup of StudentId also finds studentId.
		Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		params.put("studentId", "1001");
		params.put("sessionId", session);
		params.put("pageSize", "10");
		params.put("pageIndex", "1");
		// A homework history call with the old session must answer IsSucc "F"; waitFor retries
		// because the log-out request may still be on its way to the server.
		waitFor(() -> "F".equals(backend.backend().call("Student_GetHisHomeWork", params).getString("IsSucc")));
	}

	@Test
	public void faceViewScreenIsRegisteredAndOpens() {
		Intent intent = new Intent(context(), ChangeFaceImgActivity.class);
		// resolveActivity returns null unless the manifest registers ChangeFaceImgActivity, so
		// this checks the registration before the screen is built.
		assertNotNull(context().getPackageManager().resolveActivity(intent, 0));
		ChangeFaceImgActivity screen = Robolectric.buildActivity(ChangeFaceImgActivity.class, intent).setup().get();
		// Setup alone must put an image into the screen's ImageView.
		assertNotNull(((ImageView) screen.findViewById(R.id.change_faceimg_imv)).getDrawable());
	}
}
