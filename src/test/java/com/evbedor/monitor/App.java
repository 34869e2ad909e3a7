package com.evbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives MainActivity as a user would: types, taps, and waits while the main looper runs. */
class App {
	/**
	 * setup() runs the activity through create, start and resume before any test step.
	 */
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity activity = controller.get();

	static void idle() {
		// Runs only tasks due at the looper's present time; delayed ones wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main looper with its clock kept in step, until the condition holds. */
	static void waitFor(String what, BooleanSupplier condition) {
		// 1000 rounds of 20 ms: about 20 seconds before the wait fails.
		for (int wait = 0; !condition.getAsBoolean(); wait++) {
			assertTrue("timed out waiting for " + what, wait < 1000);
			// Advancing the looper clock fires delayed tasks; the real sleep gives background
			// threads time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void pass(long milliseconds) {
		// uptimeMillis is the clock idleFor advances, so each round moves it about 20 ms.
		long end = SystemClock.uptimeMillis() + milliseconds;
		waitFor("time to pass", () -> SystemClock.uptimeMillis() >= end);
	}

	void close() {
		controller.pause().stop().destroy();
		idle();
	}

	String text(int resource) {
		return activity.getString(resource);
	}

	String toast() {
		// Toasts are posted to the looper, so it must run before the latest one is read.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	<T extends View> List<T> views(Class<T> type) {
		return views(activity.getWindow().getDecorView(), type);
	}

	/** The shown views of that type under root, in drawing order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		// Hidden views and everything under them are skipped, so indexes count only shown views.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	/** The shown view of that type whose text is that. */
	<T extends TextView> T withText(Class<T> type, String text) {
		for (T view : views(type)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		// Null when nothing matches; click then throws NullPointerException.
		return null;
	}

	void click(String buttonText) {
		withText(Button.class, buttonText).performClick();
		idle();
	}

	void type(String deviceID, String user, String password) {
		// Drawing order gives device ID, user, password.
		List<EditText> fields = views(EditText.class);
		fields.get(0).setText(deviceID);
		fields.get(1).setText(user);
		fields.get(2).setText(password);
	}

	void login(String deviceID, String user, String password) {
		type(deviceID, user, password);
		click(text(R.string.LOGIN_LOGIN));
	}

	/** Opens the connection-type picker and chooses that row of its list. */
	AlertDialog pick(int row) {
		views(UIComboBox.class).get(0).performClick();
		idle();
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = views(list.getWindow().getDecorView(), ListView.class).get(0);
		// A row built without a view to reuse, clicked as the user would.
		rows.getAdapter().getView(row, null, rows).performClick();
		idle();
		return list;
	}

	/** Answers the latest alert, which must carry that title, with that button. */
	AlertDialog answer(int title, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The assertion fails if another alert is on top.
		assertEquals(text(title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		idle();
		return dialog;
	}

	void back() {
		// Only the key press is sent; no release follows.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	boolean live() {
		return withText(TextView.class, text(R.string.LIVE_TITLE)) != null;
	}

	void logIn() {
		login(DeviceStub.ID, DeviceStub.USER, DeviceStub.PASSWORD);
		waitFor("the live screen", this::live);
	}

	/** The operation bar's buttons, in their order on screen. */
	static final int MODE = 0, PTZ = 1, CAPTURE = 2, AUDIO = 3, RECORD = 4, CONFIGURE = 5, COLOUR = 6;

	void press(int operation) {
		views(ImageButton.class).get(operation).performClick();
		idle();
	}

	/** The shown buttons without a word: pad cells, bar ends, browse buttons. */
	List<Button> blankButtons() {
		List<Button> blank = new ArrayList<Button>();
		for (Button button : views(Button.class)) {
			if (button.getText().length() == 0) {
				blank.add(button);
			}
		}
		return blank;
	}

	boolean onLoginForm() {
		return withText(Button.class, text(R.string.LOGIN_LOGIN)) != null;
	}

	/** A tap at a point on the screen, on the laid-out window, sent through it as the touch screen would. */
	void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		// Measures and lays out at the present size so the touch hits views where they are drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up at the same point 10 ms after down, so it counts as a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static float[] centre(View view) {
		int[] place = new int[2];
		view.getLocationInWindow(place);
		// Window coordinates, the same ones tap feeds to the decor view.
		return new float[] { place[0] + view.getWidth() / 2f, place[1] + view.getHeight() / 2f };
	}
}
