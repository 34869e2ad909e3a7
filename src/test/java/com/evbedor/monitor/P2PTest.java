/*
 * Checks the P2P connection path: a login through it, SocketAtom links that the device refuses or
 * closes, and a login when there is no P2P server. The awaited device lines "P2P <id>:201
 * accepted" and ":202 accepted" show the control and data links passing through the P2P server.
 * The SocketAtom tests skip the UI and collect the delegate's error codes in a list that waitFor
 * checks.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.evbedor.network.DelegateInterface;
import com.evbedor.network.SocketAtom;
import com.evbedor.network.SocketAtomInterface;
import com.evbedor.network.SocketErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class P2PTest extends WithDevice {
	/**
	 * Same as logIn but with pick(1) first; each caller does its own waiting.
	 */
	void logInOverP2P() {
		app = new App();
		app.pick(1);
		app.login(DeviceStub.ID, DeviceStub.USER, DeviceStub.PASSWORD);
	}

	@Test
	public void aP2pLoginPlaysAChannelAndSteersIt() {
		logInOverP2P();
		App.waitFor("the live screen", app::live);
		// The control link (201) is accepted right after login, and the data link (202) only once
		// a channel is opened.
		device.await("P2P " + DeviceStub.ID + ":201 accepted");
		app.click("1");
		device.await("P2P " + DeviceStub.ID + ":202 accepted");
		VideoTest.awaitVideo(app.views(VideoView.class).get(0));
		app.press(App.PTZ);
		// Holding the first blank PTZ button ends in a stop command for channel 0, which shows
		// that commands travel over the P2P control link.
		ControlTest.hold(app.blankButtons().get(0));
		device.await("Command LeftStop:0");
	}

	@Test
	public void aRefusedDeviceFailsItsLink() {
		List<Integer> errors = new ArrayList<Integer>();
		SocketAtom link = new SocketAtom(new DelegateInterface() {
			public boolean DelegateInterface_ParseData(SocketAtomInterface atom) {
				return false;
			}

			public void DelegateInterface_ConnectOK(SocketAtomInterface atom) {
				// -1 records a connection that should not succeed, so the error-code assertion
				// fails if it happens.
				errors.add(-1);
			}

			public void DelegateInterface_Error(SocketAtomInterface atom, int code) {
				errors.add(code);
			}
		}, 1);
		// CAM999 is not the device's ID, so the P2P server answers no.
		link.ConnectServer("CAM999", 201);
		App.waitFor("the refusal", () -> !errors.isEmpty());
		assertEquals(SocketErrorCode.ERROR_CODE_CONNECT, (int) errors.get(0));
		device.await("P2P CAM999:201 refused");
		link.DisconnectServer();
	}

	@Test
	public void aLinkTheDeviceClosesIsReportedBroken() {
		// Wrapped so the delegate and the waiting test can share the list.
		List<Integer> errors = java.util.Collections.synchronizedList(new ArrayList<Integer>());
		SocketAtom link = new SocketAtom(new DelegateInterface() {
			public boolean DelegateInterface_ParseData(SocketAtomInterface atom) {
				return false;
			}

			public void DelegateInterface_ConnectOK(SocketAtomInterface atom) {
				// Framed as the control port expects: an int32 little-endian total length, then
				// the text; "LeftStart:0" is 11 bytes, so the prefix is 15.
				byte[] command = "LeftStart:0".getBytes();
				atom.SendData(java.nio.ByteBuffer.allocate(command.length + 4).order(java.nio.ByteOrder.LITTLE_ENDIAN)
						.putInt(command.length + 4).put(command).array(), command.length + 4);
			}

			public void DelegateInterface_Error(SocketAtomInterface atom, int code) {
				errors.add(code);
			}
		}, 1);
		link.ConnectServer(DeviceStub.ID, 201);
		// With no login the device reads that one command and closes the link, and the atom must
		// report this as broken.
		device.await("Control closed");
		App.waitFor("the broken link", () -> !errors.isEmpty());
		assertEquals(SocketErrorCode.ERROR_CODE_BROKEN, (int) errors.get(0));
		link.DisconnectServer();
	}

	@Test
	public void anUnreachableP2pServerFailsTheLoginAtOnce() throws Exception {
		// p2p=0 restarts the device with no P2P server; withDevice restores the usual device
		// afterwards even if the steps fail.
		withDevice("p2p=0", () -> {
			logInOverP2P();
			long start = SystemClock.uptimeMillis();
			App.waitFor("the failure toast", () -> app.text(R.string.LOGIN_SERVER_FAIL).equals(app.toast()));
			// The failure must come within five seconds, not after a long connection timeout.
			assertTrue("at once", SystemClock.uptimeMillis() - start < 5000);
			assertTrue(app.onLoginForm());
		});
	}
}
