/*
 * Tests the new-version check that the main menu makes, using the backend's latestVersion record.
 * One test accepts the offer and waits for the progress dialog and the "download complete" toast.
 * It then checks that the saved archive matches the backend's shipped file byte for byte and that
 * no install activity starts. The other test sets the backend's version to 1.0 and checks that no
 * plain alert dialog appears.
 */
package org.minotra.edu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.minotra.edu.activity.MainActivity;
import org.robolectric.shadows.ShadowDialog;

/** The new-version check and download. */
public class UpdateTest extends AppTest {

	@Test
	public void newerVersionIsOfferedAndDownloadedButAnUnsignedArchiveIsNotInstalled() throws Exception {
		MainActivity main = openMainMenu(STUDENT_NUMBER);
		AlertDialog offer = updateOffer();
		assertEquals("发现新版本，是否更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "下载完成".equals(latestToast()));
		assertFalse("dismissed at 100%", progress.isShowing());
		File archive = new File(Environment.getExternalStorageDirectory(), "exampleApp/exampleApp.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/student-app-1.1.apk")), Files.readAllBytes(archive.toPath()));
		assertNull("not signed like the app, so not installed", shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sameVersionIsNotOffered() throws Exception {
		backend.backend().data().getJSONObject("latestVersion").put("Version", "1.0");
		openMainMenu(STUDENT_NUMBER);
		// There is no event to wait for, so the main looper is run 25 times, 40 ms apart (about
		// one second), to let the check finish before the dialogs are inspected.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(40);
		}
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// ProgressDialog is a subclass of AlertDialog, so it is excluded; only a plain alert
			// dialog fails the test.
			assertFalse(shown instanceof AlertDialog && !(shown instanceof ProgressDialog));
		}
	}
}
