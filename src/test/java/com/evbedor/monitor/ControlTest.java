/*
 * Drives the live screen's operation bar against the device process held by WithDevice, and checks
 * the lines the device prints for each command. Commands travel over the network, so the
 * assertions wait with device.await before counting. logIn(true) also starts channel 1 so that the
 * bar has a playing tile to act on.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlTest extends WithDevice {
	void logIn(boolean play) {
		logIn();
		if (play) {
			// The button labelled "1" starts playing a tile, which the PTZ, capture, record and
			// colour actions need.
			app.click("1");
		}
	}

	boolean shows(int label) {
		return app.withText(TextView.class, app.text(label)) != null;
	}

	/**
	 * A down and then an up 50 ms later, sent straight to the button, so its press and release
	 * handlers both run.
	 */
	static void hold(Button button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void withoutAPlayingTileTheBarAsksToPlayFirst() {
		logIn(false);
		// Each of these must show exactly one new toast asking to play video first; AUDIO answers
		// "Audio" instead.
		for (int operation : new int[] { App.PTZ, App.CAPTURE, App.RECORD, App.COLOUR }) {
			int shown = ShadowToast.shownToastCount();
			app.press(operation);
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(app.text(R.string.PLAY_VIDEO_FIRST), app.toast());
		}
		assertNull(app.withText(TextView.class, app.text(R.string.PTZ_FOCUS)));
		app.press(App.AUDIO);
		assertEquals("Audio", app.toast());
	}

	@Test
	public void panelsOpenOneAtATimeAndModeClosesThem() {
		logIn(true);
		app.press(App.CONFIGURE);
		assertNotNull(app.withText(TextView.class, app.text(R.string.CAPTURE_PATH)));
		app.press(App.PTZ);
		assertEquals(true, shows(R.string.PTZ_FOCUS));
		assertEquals(false, shows(R.string.CAPTURE_PATH));
		app.press(App.COLOUR);
		assertEquals(false, shows(R.string.PTZ_FOCUS));
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_LIGHT) + 50));
		app.press(App.MODE);
		// No blank buttons left means the PTZ pad and the colour panel's step buttons are gone.
		assertEquals(0, app.blankButtons().size());
		app.press(App.CONFIGURE);
		app.press(App.MODE);
		assertEquals(false, shows(R.string.CAPTURE_PATH));
	}

	@Test
	public void everyPtzControlSendsItsStartThenItsStop() {
		logIn(true);
		app.press(App.PTZ);
		List<Button> controls = app.blankButtons();
		// Fifteen controls yield three starts and stops per direction and one each for seven other
		// commands. That is 19 pairs, so some controls send more than one direction.
		assertEquals(15, controls.size());
		for (Button control : controls) {
			hold(control);
		}
		// The iris stop is awaited before counting, as the counts read the log without waiting.
		device.await("Command IrisOpenStop:0");
		for (String direction : new String[] { "Left", "Right", "Up", "Down" }) {
			assertEquals(direction, 3, device.count("Command " + direction + "Start:0"));
			assertEquals(direction, 3, device.count("Command " + direction + "Stop:0"));
		}
		for (String end : new String[] { "Scan", "FocusIn", "FocusOut", "ZoomIn", "ZoomOut", "IrisClose", "IrisOpen" }) {
			assertEquals(end, 1, device.count("Command " + end + "Start:0"));
			assertEquals(end, 1, device.count("Command " + end + "Stop:0"));
		}
		// No closed link means every command went over the link the login opened.
		assertEquals("all on the login link", 0, device.count("Control closed"));
	}

	@Test
	public void aVersionOneDeviceGetsEachCommandOnANewLink() throws Exception {
		// With "version=1" each command opens and closes its own link, so one held button closes
		// two links, one for the start and one for the stop.
		withDevice("version=1", () -> {
			logIn(true);
			app.press(App.PTZ);
			hold(app.blankButtons().get(0));
			device.await("Command LeftStop:0");
			App.waitFor("two links closed", () -> device.count("Control closed") == 2);
			assertEquals(1, device.count("Command LeftStart:0"));
		});
	}

	@Test
	public void colourStepsByOneWithinTheRangeAndReachesTheDevice() {
		logIn(true);
		VideoView tile = app.views(VideoView.class).get(0);
		// Set on the tile before the panel opens, so the 70 shown proves the panel reads from the
		// tile.
		tile.m_iContrast = 70;
		app.press(App.COLOUR);
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_CONTRAST) + 70));
		List<Button> ends = app.blankButtons();
		// Brightness steps from 50: one step up gives 51, then two steps down give 49.
		ends.get(1).performClick();
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_LIGHT) + 51));
		device.await("Command SetBright:0:51");
		ends.get(0).performClick();
		ends.get(0).performClick();
		device.await("Command SetBright:0:49");
		tile.m_iHue = 0;
		// At hue 0 a step down still sends 0, so 0 is the bottom of the range.
		ends.get(2).performClick();
		device.await("Command SetHue:0:0");
		tile.m_iContrast = 100;
		// At contrast 100 a step up sends 100 again, so 100 is the top.
		ends.get(5).performClick();
		device.await("Command SetContrast:0:100");
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_CONTRAST) + 100));
		ends.get(3).performClick();
		device.await("Command SetHue:0:1");
	}
}
