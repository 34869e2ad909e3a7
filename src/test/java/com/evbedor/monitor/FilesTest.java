/*
 * Checks the screen's file features: the folder picker and the configuration the next login saves,
 * capture to JPEG, recording to MP4, and the key-frame check. Folders live under the app's files
 * directory. External ffmpeg and ffprobe build the reference picture and read recordings back, so
 * those tools must be on the PATH. The picker is opened with the configure panel's blank Browse
 * buttons and read through the latest alert dialog's FileSelectView.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import com.beldevo.network.MP4Record;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class FilesTest extends WithDevice {
	static File folder(String name) throws Exception {
		// Made canonical so its path matches what the picker builds by walking down from the root
		// one name at a time.
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), name).getCanonicalFile();
		folder.mkdirs();
		return folder;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> row(FileSelectView list, int position) {
		return (Map<String, Object>) list.getAdapter().getItem(position);
	}

	static void open(FileSelectView list, String name) {
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			if (name.equals(row(list, position).get("name"))) {
				// performItemClick reaches onItemClick, which reads only the position, so a null
				// view is enough.
				list.performItemClick(null, position, position);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The folder this list shows, read off its choose row. */
	static String shown(FileSelectView list) {
		// Row 2 is always the CHOOSE row, whose path is the folder on show.
		return (String) row(list, 2).get("path");
	}

	FileSelectView browse(int which) {
		// Blank button 0 browses for the capture folder and button 1 for the record folder.
		app.blankButtons().get(which).performClick();
		App.idle();
		return list();
	}

	static void into(FileSelectView list, File folder) {
		// Drops the leading "/" and opens each part in turn, so "/a/b" opens "a" then "b". The
		// list must be showing the root.
		for (String name : folder.getPath().substring(1).split("/")) {
			open(list, name);
		}
	}

	void choose(int which, File folder) {
		app.press(App.CONFIGURE);
		into(browse(which), folder);
		open(list(), FileSelectView.CHOOSE);
		// Choosing a folder asks for confirmation in a Select_Folder alert.
		app.answer(R.string.Select_Folder, AlertDialog.BUTTON_POSITIVE);
		app.press(App.MODE);
	}

	static FileSelectView list() {
		return (FileSelectView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void theFolderPickerChoosesFoldersThatTheNextLoginSaves() throws Exception {
		File shots = folder("shots"), videos = folder("videos");
		logIn();
		app.press(App.CONFIGURE);
		FileSelectView list = browse(0);
		assertEquals("/", shown(list));
		into(list, shots);
		assertEquals(shots.getPath(), shown(list));
		open(list, FileSelectView.PARENT);
		assertEquals(shots.getParent(), shown(list));
		open(list, FileSelectView.ROOT);
		assertEquals("/", shown(list));
		open(list, FileSelectView.CHOOSE);
		assertEquals("/", GlobalDefine.m_strCaptureFile);
		app.press(App.MODE);
		choose(0, shots);
		choose(1, videos);
		app.press(App.CONFIGURE);
		assertTrue(app.withText(TextView.class, shots.getPath()) != null);
		assertTrue(app.withText(TextView.class, videos.getPath()) != null);
		assertEquals(videos.getPath(), GlobalDefine.m_strRecordFile);
		// Back asks through an ALERT_TIP alert. After yes, the login form returns, and the next
		// login writes Configure.properties.
		app.back();
		app.answer(R.string.ALERT_TIP, AlertDialog.BUTTON_POSITIVE);
		app.logIn();
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"Monitor/Configure/Configure.properties"))) {
			saved.load(in);
		}
		assertEquals(shots.getPath(), saved.getProperty("CaptureFile"));
		assertEquals(videos.getPath(), saved.getProperty("RecordFile"));
	}

	static byte[] run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		byte[] out = process.getInputStream().readAllBytes();
		process.waitFor();
		return out;
	}

	/** Mean difference per colour channel between the picture and a 320x240 RGB24 frame. */
	static double difference(Bitmap picture, byte[] frame, boolean flipped) {
		long total = 0;
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 320; x++) {
				// With flipped, frame row y is compared with picture row 239 - y, as an
				// upside-down save would store it.
				int pixel = picture.getPixel(x, flipped ? 239 - y : y), at = (y * 320 + x) * 3;
				total += Math.abs(Color.red(pixel) - (frame[at] & 0xFF)) + Math.abs(Color.green(pixel) - (frame[at + 1] & 0xFF))
						+ Math.abs(Color.blue(pixel) - (frame[at + 2] & 0xFF));
			}
		}
		// The sum is divided by 320 × 240 × 3 = 230400 channel values, giving a mean from 0 to
		// 255.
		return total / (320.0 * 240 * 3);
	}

	/** Logs in, chooses the folder with that Browse button, and plays channel 1. */
	void playInto(int browse, File folder) {
		logIn();
		choose(browse, folder);
		app.click("1");
		VideoTest.awaitVideo(app.views(VideoView.class).get(0));
	}

	@Test
	public void captureSavesTheNextFrameUprightAsAJpeg() throws Exception {
		File shots = folder("shots");
		playInto(0, shots);
		app.press(App.CAPTURE);
		App.waitFor("the capture tip", () -> app.withText(TextView.class, app.text(R.string.CAPTURE_TIP_OK)) != null);
		File[] saved = shots.listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(320, picture.getWidth());
		assertEquals(240, picture.getHeight());
		// The first frame of ffmpeg's testsrc pattern at 320x240, as raw RGB24 of 230400 bytes, to
		// compare with the saved picture.
		byte[] sent = run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
				"-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
		double upright = difference(picture, sent, false), flipped = difference(picture, sent, true);
		// A mean error under 20 allows for JPEG loss. The flipped score must be more than three
		// times worse, which rules out an upside-down picture.
		assertTrue("upright " + upright + ", flipped " + flipped, upright < 20 && flipped > 3 * upright);
	}

	@Test
	public void recordWritesAnMp4UntilPressedAgain() throws Exception {
		File videos = folder("videos");
		playInto(1, videos);
		// Recordings 1 and 2 end with a second press of RECORD; recording 3 ends by closing the
		// channel.
		for (int recording = 1; recording <= 3; recording++) {
			app.press(App.RECORD);
			App.pass(1500);
			if (recording < 3) {
				app.press(App.RECORD);
			} else {
				// closing the channel finishes the file it records into
				app.click("1");
			}
			int count = recording;
			// Waits for the file count and for ffprobe to read an h264 stream from every file, so
			// each file is complete before the next recording.
			App.waitFor("the file closed", () -> videos.listFiles().length == count
					&& java.util.Arrays.stream(videos.listFiles()).allMatch(video -> new String(probe(video)).startsWith("h264")));
		}
		for (File video : videos.listFiles()) {
			// One ffprobe CSV line: codec, width, height and frames read, for example
			// "h264,320,240,37".
			String[] stream = new String(probe(video)).trim().split(",");
			assertTrue(video.getName().endsWith(".mp4"));
			assertEquals("h264", stream[0]);
			assertEquals("320", stream[1]);
			assertEquals("240", stream[2]);
			// More than one frame shows the 1.5 seconds of recording were kept, not just a single
			// picture.
			assertTrue(stream[3], Integer.parseInt(stream[3]) > 1);
		}
	}

	static byte[] probe(File video) {
		try {
			return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_frames", "-show_entries",
					"stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", video.getPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void checkIFrameFindsIdrSlicesAndSps() {
		MP4Record record = new MP4Record();
		// key and other start with four-byte start codes; idr and the later units in key use
		// three-byte ones. CheckIFrame must give 1, 1 and 0.
		byte[] key = { 0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, 0, 0, 1, 0x65, 1 };
		byte[] idr = { 0, 0, 1, 0x65, 1, 2 };
		byte[] other = { 0, 0, 0, 1, 0x41, (byte) 0x9a, 0, 0, 1, 0x01, 5 };
		assertEquals(1, record.CheckIFrame(key, key.length));
		assertEquals(1, record.CheckIFrame(idr, idr.length));
		assertEquals(0, record.CheckIFrame(other, other.length));
	}
}
