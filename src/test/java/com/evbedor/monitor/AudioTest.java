/*
 * Exercises the audio helpers under Robolectric: the G.711 codec round trip, AudioCapture
 * delivering blocks from a shadow microphone, stops issued right after a start, and AudioPlay
 * writing queued frames to the shadow AudioTrack. Capture and playback run on their own threads.
 * The tests therefore poll with App.waitFor and App.pass, and guard the lists those threads fill
 * with synchronized blocks.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.beldevo.audio.AudioCapture;
import com.beldevo.audio.AudioPlay;
import com.beldevo.network.FrameAtom;
import com.beldevo.network.G711Codec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	/**
	 * Filled from the capture thread. Each block is copied out because the callback's buffer may
	 * be reused after it returns.
	 */
	private final List<byte[]> blocks = new ArrayList<byte[]>();

	@After
	public void clearSource() {
		// The shadow source is static, so it is cleared to keep later tests from reading this
		// microphone.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void g711EncodesHalfTheBytesAndDecodesCloseToTheInput() {
		G711Codec codec = new G711Codec();
		short[] samples = new short[160];
		byte[] pcm = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			// A sine of amplitude 12000, one radian every 8 samples. Each sample is written as
			// 16-bit PCM, low byte first.
			samples[i] = (short) (12000 * Math.sin(i / 8.0));
			pcm[2 * i] = (byte) samples[i];
			pcm[2 * i + 1] = (byte) (samples[i] >> 8);
		}
		// A-law keeps one byte per 16-bit sample, so 320 PCM bytes encode to 160 and decode back
		// to 320.
		byte[] alaw = codec.EncodeOneAudio(pcm, pcm.length);
		assertEquals(160, alaw.length);
		assertEquals(160, codec.GetEncodeAudioLength());
		byte[] decoded = codec.DecodeOneAudio(alaw, alaw.length);
		assertEquals(320, codec.GetDecodeAudioLength());
		for (int i = 0; i < samples.length; i++) {
			int sample = (short) ((decoded[2 * i] & 0xFF) | (decoded[2 * i + 1] << 8));
			// The tolerance grows with the sample: for 12000 it is 12000/16 + 16 = 766; near zero
			// it is 16.
			assertTrue(i + ": " + sample + " for " + samples[i], Math.abs(sample - samples[i]) <= Math.abs(samples[i]) / 16 + 16);
		}
	}

	/** Captures with a microphone that gives the sample count so far, and keeps the first blocks. */
	void capture(boolean b8BitWidth) {
		// A one-element array lets the anonymous source count. Every value handed out advances it,
		// so it also counts what capture has read.
		int[] next = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (byte) next[0]++;
				}
				return size;
			}

			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// In 16-bit reads the low byte carries the count and the high byte is 0x12.
					buffer[offset + i] = (short) (0x1200 + next[0]++);
				}
				return size;
			}
		});
		AudioCapture capture = new AudioCapture((data, length) -> {
			synchronized (blocks) {
				// Only the first three blocks are kept, so they stay fixed while capture keeps
				// running until the stop.
				if (blocks.size() < 3) {
					blocks.add(Arrays.copyOf(data, length));
				}
			}
		});
		assertTrue(capture.StartCapture(8000, b8BitWidth, true, 320));
		App.waitFor("three blocks", () -> {
			synchronized (blocks) {
				return blocks.size() == 3;
			}
		});
		capture.StopCapture();
		// If the counter still moves 100 ms after StopCapture returned, the capture thread is
		// still reading.
		int reads = next[0];
		App.pass(100);
		assertEquals("stopped", reads, next[0]);
	}

	@Test
	public void captureHandsOnBlocksOfTheFrameSize() {
		capture(false);
		assertEquals(320, blocks.get(0).length);
		// Byte reads: block 1 starts at count 0, block 2 at count 320, which as a byte is 320 -
		// 256 = 64.
		assertEquals(0, blocks.get(0)[0]);
		assertEquals(64, blocks.get(1)[0]);
		blocks.clear();
		capture(true);
		assertEquals(320, blocks.get(0).length);
		// Samples 0x1200 and 0x1201 arrive as 00 12 01 12, low byte first.
		assertArrayEquals("little-endian samples", new byte[] { 0x00, 0x12, 0x01, 0x12 }, Arrays.copyOf(blocks.get(0), 4));
		// Short reads: 320 bytes hold 160 samples, so block 2 starts with sample 160, whose low
		// byte is 160.
		assertEquals((byte) 160, blocks.get(1)[0]);
	}

	/** Stops twice, the first time right after the start, and fails if a stop does not return. */
	static void stopsRightAfterTheStart(Runnable stop) throws InterruptedException {
		stop.run();
		App.pass(100);
		// The second stop runs on its own thread, so a stop that hangs fails after 5 seconds
		// instead of blocking the run.
		Thread again = new Thread(stop);
		again.start();
		again.join(5000);
		assertFalse("the second stop returned", again.isAlive());
	}

	@Test
	public void aStopRightAfterTheStartEndsCaptureAndPlayback() throws Exception {
		AudioCapture capture = new AudioCapture((data, length) -> { });
		assertTrue(capture.StartCapture(8000, false, true, 320));
		stopsRightAfterTheStart(capture::StopCapture);
		AudioPlay play = new AudioPlay(0);
		assertTrue(play.StartAudioPlay(8000, false, true));
		stopsRightAfterTheStart(play::StopAudioPlay);
	}

	@Test
	public void playWritesTheAddedFramesInOrderAndStops() {
		List<byte[]> written = new ArrayList<byte[]>();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (AudioTrack track, byte[] data, android.media.AudioFormat format) -> {
			synchronized (written) {
				written.add(data);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		AudioPlay play = new AudioPlay(0);
		assertTrue(play.StartAudioPlay(8000, false, true));
		FrameAtom probe;
		// Small probes are added every 50 ms until one comes back with its buffer null. That shows
		// the player thread has started taking frames.
		do {
			probe = new FrameAtom(0, 2, 0);
			play.AddAudioFrame(probe);
			App.pass(50);
		} while (probe.m_iFrameBuffer != null);
		List<FrameAtom> frames = new ArrayList<FrameAtom>();
		for (int i = 1; i <= 5; i++) {
			FrameAtom frame = new FrameAtom(0, 4, 0);
			Arrays.fill(frame.m_iFrameBuffer, (byte) i);
			frames.add(frame);
			play.AddAudioFrame(frame);
		}
		// Frames are taken in order, so the fifth buffer going null means all five were taken.
		App.waitFor("the frames played", () -> frames.get(4).m_iFrameBuffer == null);
		play.StopAudioPlay();
		// A frame added after the stop must not be written.
		play.AddAudioFrame(new FrameAtom(0, 4, 0));
		App.pass(100);
		ShadowAudioTrack.removeAudioDataListener(listener);
		synchronized (written) {
			// Index 0 is the one probe written, so frame i with all bytes i sits at index i.
			assertEquals(6, written.size());
			for (int i = 1; i <= 5; i++) {
				assertArrayEquals(new byte[] { (byte) i, (byte) i, (byte) i, (byte) i }, written.get(i));
			}
		}
	}
}
