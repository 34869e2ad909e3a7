/*
 * Drives the login form against the device from WithDevice and checks what each outcome leaves
 * behind: a right login, a wrong password or unknown ID, taps while a login runs, log-off, and the
 * back key. Each test builds its own App, mostly through logIn, and WithDevice closes it
 * afterwards. Effects on the device side are checked by awaiting the lines the device reports,
 * such as "Video 0 closed".
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithDevice {

	@Test
	public void aRightLoginOpensTheLiveScreenAndSavesTheConfiguration() throws Exception {
		logIn();
		// The live screen is checked by counting its views: four video tiles, channel buttons up
		// to 5 and seven image buttons.
		assertEquals(4, app.views(VideoView.class).size());
		for (String channel : new String[] { "1", "2", "3", "4", "5" }) {
			assertNotNull(app.withText(Button.class, channel));
		}
		assertNull(app.withText(Button.class, "6"));
		assertEquals(7, app.views(ImageButton.class).size());
		Properties saved = new Properties();
		// The login writes its fields to a properties file under the app's files directory, and
		// the keys are checked exactly as that file spells them.
		try (FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"Monitor/Configure/Configure.properties"))) {
			saved.load(in);
		}
		assertEquals(DeviceStub.ID, saved.getProperty("DevicID"));
		assertEquals(DeviceStub.USER, saved.getProperty("Username"));
		assertEquals(DeviceStub.PASSWORD, saved.getProperty("Password"));
	}

	@Test
	public void aWrongPasswordOrAnUnknownDeviceKeepsTheUsableForm() {
		app = new App();
		app.login(DeviceStub.ID, DeviceStub.USER, "wrong");
		// The toast is passed to waitFor as a condition instead of being asserted once.
		App.waitFor("the wrong-password toast", () -> app.text(R.string.LOGIN_SERVER_WRONG).equals(app.toast()));
		// After a failure no progress overlay may remain, or it would keep covering the form.
		assertNull(app.views(LoginView.class).get(0).m_iPorgressBGView);
		// An ID the device does not know gives the connection-failure toast, not the
		// wrong-password one.
		app.login("CAM999", DeviceStub.USER, DeviceStub.PASSWORD);
		App.waitFor("the unknown-device toast", () -> app.text(R.string.CONNECT_SERVER_FAIL).equals(app.toast()));
		assertNull(app.views(LoginView.class).get(0).m_iPorgressBGView);
		assertTrue(app.onLoginForm());
	}

	@Test
	public void theProgressOverlayTakesTapsWhileTheLoginRuns() {
		app = new App();
		Button login = app.withText(Button.class, app.text(R.string.LOGIN_LOGIN));
		// A one-element array lets the lambda count touches, and returning ++touches[0] < 0, which
		// is false, leaves each touch for the button to handle.
		int[] touches = { 0 };
		login.setOnTouchListener((view, event) -> ++touches[0] < 0);
		float[] place = App.centre(login);
		// With an empty ID no login runs and no overlay covers the button, so the touches of one
		// tap reach it and the count becomes 2.
		app.type("", DeviceStub.USER, DeviceStub.PASSWORD);
		app.tap(place[0], place[1]);
		assertEquals("a tap reaches Login", 2, touches[0]);
		app.type(DeviceStub.ID, DeviceStub.USER, DeviceStub.PASSWORD);
		// performClick starts the login without a touch, so the count stays at 2 unless the next
		// tap gets through the overlay.
		login.performClick();
		app.tap(place[0], place[1]);
		assertEquals("the overlay took the tap", 2, touches[0]);
		// Waiting for the live screen lets the login finish before the app is closed.
		App.waitFor("the live screen", app::live);
	}

	@Test
	public void logOffAsksThenClosesEveryLinkAndShowsTheForm() {
		logIn();
		app.click("1");
		// Opening channel 1 first gives log-off a video link to close as well as the control link.
		device.await("Video 0");
		app.click(app.text(R.string.LIVE_LOGOFF));
		// Log-off asks before acting, and the positive answer confirms it.
		app.answer(R.string.ALERT_TIP, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.onLoginForm());
		device.await("Video 0 closed");
		device.await("Control closed");
	}

	@Test
	public void backLogsOffWhenLoggedInAndAsksToExitOnTheForm() {
		logIn();
		// Back while logged in raises the same log-off question as the log-off button.
		app.back();
		app.answer(R.string.ALERT_TIP, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.onLoginForm());
		app.back();
		// On the form, back asks about leaving instead; the negative answer dismisses the dialog
		// and keeps the form.
		AlertDialog exit = app.answer(R.string.LEAVE_TIP, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(!exit.isShowing());
		assertTrue(app.onLoginForm());
	}
}
