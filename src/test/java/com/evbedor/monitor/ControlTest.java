package com.evbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {
	static final int MODE = 0, PTZ = 1, CAPTURE = 2, AUDIO = 3, RECORD = 4, CONFIGURE = 5, COLOUR = 6;
	private static DeviceStub device;
	private App app;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new DeviceStub();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.stop();
	}

	@After
	public void close() {
		if (app != null) {
			app.close();
		}
		device.clear();
	}

	void logIn(boolean play) {
		app = new App();
		app.login(DeviceStub.ID, DeviceStub.USER, DeviceStub.PASSWORD);
		App.waitFor("the live screen", () -> app.withText(TextView.class, app.text(R.string.LIVE_TITLE)) != null);
		if (play) {
			app.click("1");
		}
	}

	void press(int operation) {
		app.views(ImageButton.class).get(operation).performClick();
		App.idle();
	}

	boolean shows(int label) {
		return app.withText(TextView.class, app.text(label)) != null;
	}

	/** The buttons without a word: the PTZ pad and bar ends, or the colour bar ends. */
	List<Button> blankButtons() {
		List<Button> blank = new ArrayList<Button>();
		for (Button button : app.views(Button.class)) {
			if (button.getText().length() == 0) {
				blank.add(button);
			}
		}
		return blank;
	}

	static void hold(Button button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void withoutAPlayingTileTheBarAsksToPlayFirst() {
		logIn(false);
		for (int operation : new int[] { PTZ, CAPTURE, RECORD, COLOUR }) {
			int shown = ShadowToast.shownToastCount();
			press(operation);
			assertEquals(shown + 1, ShadowToast.shownToastCount());
			assertEquals(app.text(R.string.PLAY_VIDEO_FIRST), app.toast());
		}
		assertNull(app.withText(TextView.class, app.text(R.string.PTZ_FOCUS)));
		press(AUDIO);
		assertEquals("Audio", app.toast());
	}

	@Test
	public void panelsOpenOneAtATimeAndModeClosesThem() {
		logIn(true);
		press(CONFIGURE);
		assertNotNull(app.withText(TextView.class, app.text(R.string.CAPTURE_PATH)));
		press(PTZ);
		assertEquals(true, shows(R.string.PTZ_FOCUS));
		assertEquals(false, shows(R.string.CAPTURE_PATH));
		press(COLOUR);
		assertEquals(false, shows(R.string.PTZ_FOCUS));
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_LIGHT) + 50));
		press(MODE);
		assertEquals(0, blankButtons().size());
		press(CONFIGURE);
		press(MODE);
		assertEquals(false, shows(R.string.CAPTURE_PATH));
	}

	@Test
	public void everyPtzControlSendsItsStartThenItsStop() {
		logIn(true);
		press(PTZ);
		List<Button> controls = blankButtons();
		assertEquals(15, controls.size());
		for (Button control : controls) {
			hold(control);
		}
		device.await("Command IrisOpenStop:0");
		for (String direction : new String[] { "Left", "Right", "Up", "Down" }) {
			assertEquals(direction, 3, device.count("Command " + direction + "Start:0"));
			assertEquals(direction, 3, device.count("Command " + direction + "Stop:0"));
		}
		for (String end : new String[] { "Scan", "FocusIn", "FocusOut", "ZoomIn", "ZoomOut", "IrisClose", "IrisOpen" }) {
			assertEquals(end, 1, device.count("Command " + end + "Start:0"));
			assertEquals(end, 1, device.count("Command " + end + "Stop:0"));
		}
		assertEquals("all on the login link", 0, device.count("Control closed"));
	}

	@Test
	public void aVersionOneDeviceGetsEachCommandOnANewLink() throws Exception {
		device.stop();
		device = new DeviceStub("version=1");
		try {
			logIn(true);
			press(PTZ);
			hold(blankButtons().get(0));
			device.await("Command LeftStop:0");
			App.waitFor("two links closed", () -> device.count("Control closed") == 2);
			assertEquals(1, device.count("Command LeftStart:0"));
		} finally {
			app.close();
			app = null;
			device.stop();
			device = new DeviceStub();
		}
	}

	@Test
	public void colourStepsByOneWithinTheRangeAndReachesTheDevice() {
		logIn(true);
		VideoView tile = app.views(VideoView.class).get(0);
		tile.m_iContrast = 70;
		press(COLOUR);
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_CONTRAST) + 70));
		List<Button> ends = blankButtons();
		ends.get(1).performClick();
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_LIGHT) + 51));
		device.await("Command SetBright:0:51");
		ends.get(0).performClick();
		ends.get(0).performClick();
		device.await("Command SetBright:0:49");
		tile.m_iHue = 0;
		ends.get(2).performClick();
		device.await("Command SetHue:0:0");
		tile.m_iContrast = 100;
		ends.get(5).performClick();
		device.await("Command SetContrast:0:100");
		assertNotNull(app.withText(TextView.class, app.text(R.string.COLOR_CONTRAST) + 100));
		ends.get(3).performClick();
		device.await("Command SetHue:0:1");
	}
}
