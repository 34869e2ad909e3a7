/*
 * Tests the live video tiles and the pieces beneath them. Channel buttons fill and switch tiles, a
 * tap selects a tile and a double tap toggles full screen, and decoding follows a stream to a new
 * size. Lower down it covers ChannelNetwork reconnection, BMPImage row order, and how VideoView
 * queues and drops frames. The UI tests log in through WithDevice and read each tile's picture
 * from its first ImageView. The queue tests build a bare VideoView and set its private fields by
 * reflection, so that onVideoData and DropFrame can be called without starting decoding.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.beldevo.network.BMPImage;
import com.beldevo.network.FrameAtom;
import com.evbedor.network.ChannelNetwork;
import com.evbedor.network.ChannelNetworkInterface;
import com.evbedor.network.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends WithDevice {
	/**
	 * Logs in first, so every test that uses the tiles starts on the live screen.
	 */
	List<VideoView> tiles() {
		logIn();
		return app.views(VideoView.class);
	}

	static Bitmap picture(VideoView tile) {
		return ((BitmapDrawable) App.views(tile, ImageView.class).get(0).getDrawable()).getBitmap();
	}

	/**
	 * Video has arrived once the tile shows an RGB_565 bitmap of 320x240, the size the device's
	 * data link announces in its header.
	 */
	static void awaitVideo(VideoView tile) {
		App.waitFor("video on the tile", () -> picture(tile).getConfig() == Bitmap.Config.RGB_565
				&& picture(tile).getWidth() == 320 && picture(tile).getHeight() == 240);
	}

	static int[] pixels(Bitmap bitmap) {
		// Using a stride equal to the width fills the array row after row with no gaps.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	int background(String channel) {
		// Reads the drawable resource the background was created from, which tells the selected
		// channel style apart from the plain one.
		return shadowOf(app.withText(Button.class, channel).getBackground()).getCreatedFromResId();
	}

	static void touch(View view, long time, int action) {
		// Touches at (20,20) inside the view, with the down time and event time both set to the
		// given time.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 20, 20, 0));
	}

	static void doubleTap(View view) {
		long now = SystemClock.uptimeMillis();
		touch(view, now, MotionEvent.ACTION_DOWN);
		touch(view, now + 10, MotionEvent.ACTION_UP);
		// The second tap starts 100 ms after the first, and App.idle follows the touches so that
		// the tile's response is in place before the asserts.
		touch(view, now + 100, MotionEvent.ACTION_DOWN);
		touch(view, now + 110, MotionEvent.ACTION_UP);
		App.idle();
	}

	@Test
	public void aChannelPlaysOnAFreeTileAndStopsWhenPressedAgain() {
		List<VideoView> tiles = tiles();
		app.click("1");
		awaitVideo(tiles.get(0));
		// Channel button "1" is channel ID 0 on the tile.
		assertEquals(0, tiles.get(0).GetVideoChannelID());
		assertEquals(R.drawable.ch_btn_sel, background("1"));
		int[] first = pixels(picture(tiles.get(0)));
		// With a width of 320, length/2 is the start of row 120 and +160 moves to its middle, so
		// that pixel is compared with the top-left one.
		assertNotEquals("the picture has content", first[0], first[first.length / 2 + 160]);
		// A later picture that differs from the first shows that frames keep arriving.
		App.waitFor("the next frames", () -> !java.util.Arrays.equals(first, pixels(picture(tiles.get(0)))));
		app.click("1");
		// Pressing the playing channel again empties the tile and closes its video link on the
		// device.
		assertEquals(VideoView.EMPTY_VIDEO_TAG, tiles.get(0).GetVideoChannelID());
		assertFalse(tiles.get(0).GetConnecting());
		assertEquals(R.drawable.ch_btn, background("1"));
		device.await("Video 0 closed");
	}

	@Test
	public void channelsFillFreeTilesThenSwitchTheSelectedOne() {
		List<VideoView> tiles = tiles();
		// While all tiles are free, channel n lands on tile n-1.
		for (int channel = 1; channel <= 4; channel++) {
			app.click(String.valueOf(channel));
			assertEquals(channel - 1, tiles.get(channel - 1).GetVideoChannelID());
		}
		app.tap(App.centre(tiles.get(2))[0], App.centre(tiles.get(2))[1]);
		assertTrue(tiles.get(2).GetSelect());
		// With every tile busy, the new channel replaces the selected tile's: channel 5 (ID 4)
		// goes to tile 2, whose channel 3 link closes and whose button loses the selected
		// background.
		app.click("5");
		assertEquals(4, tiles.get(2).GetVideoChannelID());
		device.await("Video 2 closed");
		awaitVideo(tiles.get(2));
		assertEquals(R.drawable.ch_btn, background("3"));
	}

	@Test
	public void aTapSelectsADoubleTapGoesFullScreenAndBack() {
		List<VideoView> tiles = tiles();
		app.click("1");
		app.click("2");
		device.await("Video 1");
		app.tap(App.centre(tiles.get(1))[0], App.centre(tiles.get(1))[1]);
		assertTrue(tiles.get(1).GetSelect());
		assertFalse(tiles.get(0).GetSelect());
		doubleTap(tiles.get(1));
		assertTrue(tiles.get(1).GetFullScreen());
		// Full screen takes the 480-pixel screen width, while a normal tile is 240 wide.
		assertEquals(480, tiles.get(1).getLayoutParams().width);
		assertEquals(View.INVISIBLE, tiles.get(0).getVisibility());
		// Hidden tiles stop connecting and their links close; leaving full screen reopens them, so
		// the "Video 0" line appears twice on the device.
		assertFalse(tiles.get(0).GetConnecting());
		device.await("Video 0 closed");
		doubleTap(tiles.get(1));
		assertFalse(tiles.get(1).GetFullScreen());
		assertEquals(240, tiles.get(1).getLayoutParams().width);
		assertEquals(View.VISIBLE, tiles.get(0).getVisibility());
		App.waitFor("channel 1 reopened", () -> device.count("Video 0") == 2);
		awaitVideo(tiles.get(0));
	}

	/** One key frame of the test pattern at that size as the device sends it: the 81-byte block, then the unit. */
	static byte[] keyFrame(String size) throws Exception {
		// The ffmpeg arguments ask for one frame of the test source as baseline H.264 on stdout.
		byte[] unit = FilesTest.run("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=" + size, "-frames:v", "1",
				"-pix_fmt", "yuv420p", "-c:v", "libx264", "-profile:v", "baseline", "-f", "h264", "-");
		byte[] frame = new byte[81 + unit.length];
		// The block is all zero except byte 3, which is 1, like the block Device.send puts in
		// front of key frames.
		frame[3] = 1;
		System.arraycopy(unit, 0, frame, 81, unit.length);
		return frame;
	}

	@Test
	public void aStreamThatGrowsPast640x480IsShownAtItsNewSize() throws Exception {
		VideoView tile = tiles().get(0);
		// The tile is driven directly: the codec is started here and frames are fed through its
		// network callback.
		assertTrue(tile.InitCodec());
		// The size grows past 640x480 partway through, and the repeated 800x600 frame checks that
		// decoding goes on at the new size.
		for (String size : new String[] { "320x240", "800x600", "800x600" }) {
			byte[] frame = keyFrame(size);
			tile.ChannelNetworkInterface_Data(frame, frame.length);
			// The frame list is empty once the decoder has taken the frame.
			App.waitFor(size + " decoded", () -> tile.m_iFrameList.isEmpty());
			// the picture shown until the next one comes can still be drawn
			new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)).drawBitmap(picture(tile), 0, 0, null);
			App.idle();
		}
		assertEquals(800, picture(tile).getWidth());
		assertEquals(600, picture(tile).getHeight());
		int[] shown = pixels(picture(tile));
		// In the 800x600 picture, length/2 starts row 300 and +400 reaches its centre.
		assertNotEquals("the picture has content", shown[0], shown[shown.length / 2 + 400]);
		tile.ReleaseAllResource();
	}

	@Test
	public void aChannelLinkOpenedAgainReadsItsNewHeader() {
		// The connection mode is static and shared, so it is set here rather than left over from
		// an earlier test.
		Tool.m_iConnectionMode = 0;
		java.util.concurrent.atomic.AtomicInteger headers = new java.util.concurrent.atomic.AtomicInteger();
		ChannelNetwork link = new ChannelNetwork(new ChannelNetworkInterface() {
			public void ChannelNetworkInterface_GetVideoOK() {
				headers.incrementAndGet();
			}

			public void ChannelNetworkInterface_Data(byte[] data, int length) {
			}

			public void ChannelNetworkInterface_Error(int code) {
			}
		});
		// The same link is opened twice, and each open must deliver a fresh header, so the count
		// reaches 1 and then 2; 6802 is the device's default data port.
		for (int open = 1; open <= 2; open++) {
			link.ConnectServer("127.0.0.1", 6802, 0);
			// A copy of the loop variable, because the lambda needs an effectively final value.
			int count = open;
			App.waitFor("header " + open, () -> headers.get() == count);
		}
		link.DisConnectServer();
	}

	@Test
	public void bmpImageKeepsRgb565RowsBottomUp() {
		BMPImage image = new BMPImage(2, 2);
		// Three bytes per pixel: the top row is red then green, the bottom row blue then white.
		byte[] rgb = { (byte) 0xFF, 0, 0, 0, (byte) 0xFF, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// In RGB565, red is 0xF800, green 0x07E0, blue 0x001F and white 0xFFFF.
		image.BMPImagePutDate(rgb, 2, 2);
		// bottom row (blue, white) first, then the top row (red, green); low byte first
		assertArrayEquals(new byte[] { 0x1F, 0x00, (byte) 0xFF, (byte) 0xFF, 0x00, (byte) 0xF8, (byte) 0xE0, 0x07 },
				image.getByte());
		image.RelaseBitmap();
		// Once released, the image holds no bytes.
		assertEquals(null, image.getByte());
	}

	static FrameAtom frame(boolean key) {
		return new FrameAtom(0, 10, key, 0);
	}

	VideoView queue() throws Exception {
		VideoView view = new VideoView(RuntimeEnvironment.getApplication());
		// Both fields are private and are set by reflection: the run flag to true, and a new lock
		// for the frame list.
		for (String name : new String[] { "m_bDecodeThreadRun", "m_iFrameListLock" }) {
			Field field = VideoView.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(view, name.endsWith("Run") ? (Object) true : new ReentrantLock());
		}
		view.m_iFrameList = new ArrayList<FrameAtom>();
		return view;
	}

	@Test
	public void videoDataWaitsForAKeyFrameAndDropsItsBlock() throws Exception {
		VideoView view = queue();
		// The first unit has a start code and then 0x41 (NAL type 1). The key unit has the 81-byte
		// block, then a start code ending at byte 84, then 0x67 (NAL type 7): 100 - 81 leaves 19
		// bytes, so byte 85 lands at 4 and byte 99 at 18.
		byte[] other = { 0, 0, 0, 1, 0x41, 1, 2, 3 };
		byte[] key = new byte[100];
		key[3] = 1;
		key[84] = 1;
		key[85] = 0x67;
		key[99] = 9;
		// Data that comes before any key frame is dropped.
		view.onVideoData(other, other.length);
		assertTrue(view.m_iFrameList.isEmpty());
		view.onVideoData(key, key.length);
		// After a key frame, other units are queued unchanged.
		view.onVideoData(other, other.length);
		assertEquals(2, view.m_iFrameList.size());
		FrameAtom first = view.m_iFrameList.get(0);
		assertTrue(first.m_bKeyFrame);
		assertEquals(19, first.m_iFrameLen);
		assertEquals(0x67, first.m_iFrameBuffer[4]);
		assertEquals(9, first.m_iFrameBuffer[18]);
		assertArrayEquals(other, view.m_iFrameList.get(1).m_iFrameBuffer);
	}

	@Test
	public void dropFrameKeepsFramesFromAKeyFrameOn() throws Exception {
		VideoView view = queue();
		List<FrameAtom> keys = new ArrayList<FrameAtom>();
		for (int i = 0; i < 30; i++) {
			FrameAtom atom = frame(i == 3 || i == 14);
			view.m_iFrameList.add(atom);
			if (atom.m_bKeyFrame) {
				keys.add(atom);
			}
		}
		// Key frames sit at 3 and 14: keeping from 3 leaves 27 frames, and keeping from 14 leaves
		// 30 - 14 = 16.
		view.DropFrame();
		// past the first key frame 27 frames stay, still too many: on to the second key frame
		assertEquals(16, view.m_iFrameList.size());
		assertSame(keys.get(1), view.m_iFrameList.get(0));
		// Removing the remaining key frame and then padding past MAX_DROP_COUNT gives a list that
		// is too long but has no key frame to start from.
		view.m_iFrameList.subList(0, 1).clear();
		while (view.m_iFrameList.size() <= VideoView.MAX_DROP_COUNT) {
			view.m_iFrameList.add(frame(false));
		}
		view.DropFrame();
		assertEquals("with no key frame nothing is dropped", VideoView.MAX_DROP_COUNT + 1, view.m_iFrameList.size());
	}
}
