/*
 * Tests the login screen and the network layer under it. Covered are the form filled from a saved
 * properties file with its wake and Wi-Fi locks, a toast for each empty field, and the TCP/P2P
 * picker. Also covered are the Tools and GlobalDefine helpers, and TcpSocketEngine and SocketAtom
 * against real loopback sockets. Tool and GlobalDefine hold static state, so each test sets the
 * values it checks instead of trusting what earlier tests left.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.network.DelegateInterface;
import com.evbedor.network.ServerDefine;
import com.evbedor.network.SocketAtom;
import com.evbedor.network.SocketAtomInterface;
import com.evbedor.network.SocketErrorCode;
import com.evbedor.network.TcpSocketEngine;
import com.evbedor.network.Tool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
	private App app;

	@After
	public void close() {
		// Null when a test closed the app itself or never built one.
		if (app != null) {
			app.close();
		}
	}

	@Test
	public void theFormShowsTheSavedConfiguration() throws Exception {
		// The file must exist before App is built, since the form reads it as the activity starts.
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Monitor/Configure");
		folder.mkdirs();
		Properties saved = new Properties();
		saved.put("DevicID", "CAM042");
		saved.put("Username", "operator");
		saved.put("Password", "pa55");
		saved.put("CaptureFile", "/tmp");
		saved.put("RecordFile", "/tmp");
		try (FileOutputStream out = new FileOutputStream(new File(folder, "Configure.properties"))) {
			saved.store(out, "");
		}
		app = new App();
		List<EditText> fields = app.views(EditText.class);
		assertEquals("CAM042", fields.get(0).getText().toString());
		assertEquals("operator", fields.get(1).getText().toString());
		assertEquals("pa55", fields.get(2).getText().toString());
		assertTrue(app.onLoginForm());
		MainActivity activity = app.activity;
		// Both locks are held while the form is shown, and both must be released once the activity
		// is destroyed.
		assertTrue(activity.wl.isHeld() && activity.wifiLock.isHeld());
		app.close();
		app = null;
		assertFalse("the wake lock let go", activity.wl.isHeld());
		assertFalse("the Wi-Fi lock let go", activity.wifiLock.isHeld());
	}

	@Test
	public void eachEmptyFieldHasItsOwnToastAndNothingIsSent() {
		app = new App();
		LoginView form = app.views(LoginView.class).get(0);
		// Each case blanks one field. The password " " is a single space, so a password of blanks
		// counts as empty.
		String[][] cases = { { "", "u", "p" }, { "d", "", "p" }, { "d", "u", " " } };
		int[] toasts = { R.string.LOGIN_INVALID_ID, R.string.LOGIN_INVALID_USER, R.string.LOGIN_INVALID_PSD };
		for (int i = 0; i < cases.length; i++) {
			// Cleared so that a lookup started by the login would show as a changed value.
			Tool.m_strENetID = "";
			app.login(cases[i][0], cases[i][1], cases[i][2]);
			assertEquals(app.text(toasts[i]), app.toast());
			assertNull("no progress overlay", form.m_iPorgressBGView);
			assertEquals("no lookup started", "", Tool.m_strENetID);
		}
	}

	@Test
	public void thePickerListsTcpAndP2pAndTheChoiceIsUsedOnLogin() {
		app = new App();
		// Row 1 is P2P. Picking it closes the list and the box shows "  P2P" with two leading
		// spaces.
		AlertDialog list = app.pick(1);
		assertEquals(2, App.views(list.getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
		assertTrue(!list.isShowing());
		assertTrue(app.withText(TextView.class, "  P2P") != null);
		// The empty ID stops the login, yet the mode already reads 1, the picked row.
		app.login("", "u", "p");
		assertEquals(1, Tool.m_iConnectionMode);
		// a row the list hands back for reuse shows and reports its new position
		app.views(UIComboBox.class).get(0).performClick();
		App.idle();
		ListView rows = App.views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
		// Row 1's view is handed back to build row 0. The reused view must now read "  TCP", and
		// clicking it must report position 0, giving mode 0.
		View row = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
		assertEquals("  TCP", ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
		row.performClick();
		App.idle();
		app.login("", "u", "p");
		assertEquals(0, Tool.m_iConnectionMode);
	}

	@Test
	public void toolsAndGlobalDefineRules() {
		app = new App();
		// The top byte 0x1F is kept and the lower three bytes become 01 02 03 from the app's
		// version.
		Tools.versionInfo = 0x1F000000;
		Tools.setVersion(app.activity);
		assertEquals(0x1F010203, Tools.versionInfo);
		// Most significant byte first.
		assertArrayEquals(new byte[] { 1, 2, 3, (byte) 0xF4 }, Tools.intToBytes(0x010203F4));
		// Read from the top byte down: C0 = 192, A8 = 168, 00 = 0, C9 = 201.
		assertEquals("192.168.0.201", GlobalDefine.LongIP2String(0xC0A800C9L));
		GlobalDefine.SetDeviceID("CAM7");
		GlobalDefine.SetUsername("u7");
		GlobalDefine.SetPassword("p7");
		GlobalDefine.SetCaptureFile("/c");
		GlobalDefine.SetRecordFile("/r");
		assertTrue(GlobalDefine.SaveConfigure());
		// The fields are blanked in memory only, so ReadConfigure must bring them back from the
		// saved file.
		GlobalDefine.SetDeviceID("");
		GlobalDefine.SetRecordFile("");
		assertTrue(GlobalDefine.ReadConfigure());
		assertEquals("CAM7", GlobalDefine.m_strDeviceID);
		assertEquals("/r", GlobalDefine.m_strRecordFile);
	}

	/** A link's delegate that parses with the given rule and keeps the errors it is told. */
	static DelegateInterface linkDelegate(java.util.function.Predicate<SocketAtom> parse, List<Integer> errors) {
		return new DelegateInterface() {
			public boolean DelegateInterface_ParseData(SocketAtomInterface atom) {
				return parse.test((SocketAtom) atom);
			}

			// Connection success is not checked by these tests.
			public void DelegateInterface_ConnectOK(SocketAtomInterface atom) {
			}

			public void DelegateInterface_Error(SocketAtomInterface atom, int code) {
				errors.add(code);
			}
		};
	}

	@Test
	public void connectAddReachesAServerAndFailsOnAClosedPort() throws Exception {
		List<String> received = new ArrayList<String>();
		// Only RecvData matters: it keeps each chunk as text so the test can look for "hello".
		// Everything else does nothing.
		SocketAtomInterface delegate = new SocketAtomInterface() {
			public boolean ConnectServer(String address, int port) {
				return false;
			}

			public void DisconnectServer() {
			}

			public void SendData(byte[] buffer, int length) {
			}

			public void ResponseError(int code) {
			}

			public void RecvData(byte[] buffer, int length) {
				received.add(new String(buffer, 0, length));
			}
		};
		try (ServerSocket server = new ServerSocket(0)) {
			TcpSocketEngine engine = new TcpSocketEngine(delegate);
			// ConnectAdd waits up to 1000 ms and must return true while the server socket is
			// listening, even before accept.
			assertTrue(engine.ConnectAdd("localhost", server.getLocalPort(), 1000, GlobalDefine.OPTYPE_TRANSMIT));
			try (Socket peer = server.accept()) {
				peer.getOutputStream().write("hello".getBytes());
				App.waitFor("the data", () -> received.contains("hello"));
			}
			engine.DisConnect();
		}
		int closed;
		// Opening and closing a server socket gives a port with nothing listening, so ConnectAdd
		// must return false.
		try (ServerSocket server = new ServerSocket(0)) {
			closed = server.getLocalPort();
		}
		assertFalse(new TcpSocketEngine(delegate).ConnectAdd("localhost", closed, 1000, GlobalDefine.OPTYPE_TRANSMIT));
	}

	@Test
	public void aLinkClosedRightAfterItOpensEndsQuietly() throws Exception {
		List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
		List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions escaping the link's threads land here, so a crash while closing fails the
		// test instead of going unseen.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
		try (ServerSocket server = new ServerSocket(0)) {
			SocketAtom link = new SocketAtom(linkDelegate(atom -> false, errors), 0);
			assertTrue(link.ConnectServer("localhost", server.getLocalPort()));
			link.DisconnectServer();
			// Gives the link's threads 300 ms to react to the close.
			App.pass(300);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// A close the caller asked for must raise neither an exception nor a delegate error.
		assertEquals("[]", uncaught.toString());
		assertEquals("[]", errors.toString());
	}

	@Test
	public void aUnitLongerThanTheReceiveBufferArrivesWhole() {
		// 4096 bytes longer than MAX_BUFFER_SIZE, fed in 2048-byte chunks, so the unit cannot fit
		// in a buffer of that size.
		int length = ServerDefine.MAX_BUFFER_SIZE + 4096;
		List<byte[]> units = new ArrayList<byte[]>();
		SocketAtom link = new SocketAtom(linkDelegate(atom -> {
			// The parser declines until the whole unit is buffered, then copies it out and moves
			// the read index past it.
			if (atom.m_iBufferWriteIndex - atom.m_iBufferReadIndex < length) {
				return false;
			}
			units.add(Arrays.copyOfRange(atom.m_iFrameBuffer, atom.m_iBufferReadIndex, atom.m_iBufferReadIndex + length));
			atom.m_iBufferReadIndex += length;
			return true;
		}, new ArrayList<Integer>()), 0);
		byte[] chunk = new byte[2048];
		for (int sent = 0; sent < length; sent += chunk.length) {
			// Chunk k is filled with k, so the unit's first byte is 0 and its last is length /
			// 2048 - 1.
			Arrays.fill(chunk, (byte) (sent / chunk.length));
			link.RecvData(chunk, chunk.length);
		}
		assertEquals(1, units.size());
		assertEquals(0, units.get(0)[0]);
		assertEquals((byte) (length / chunk.length - 1), units.get(0)[length - 1]);
	}

	@Test
	public void aConnectThatFailsLateIsReportedOnce() throws Exception {
		List<Integer> errors = Collections.synchronizedList(new ArrayList<Integer>());
		List<Socket> waiting = new ArrayList<Socket>();
		// Backlog 1 on loopback. The two sockets below fill it, so a further connect waits for its
		// 20-second timeout.
		try (ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The backlog fills, so a further connect waits for its 20-second timeout.
			for (int i = 0; i < 2; i++) {
				waiting.add(new Socket());
				waiting.get(i).connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), full.getLocalPort()), 1000);
			}
			SocketAtom link = new SocketAtom(linkDelegate(atom -> false, errors), 0);
			// ConnectServer returns true at once; the failure is reported later from the link's
			// own thread.
			assertTrue(link.ConnectServer("127.0.0.1", full.getLocalPort()));
			// 21 seconds covers the 20-second connect timeout. Exactly one connect error must have
			// been reported by then.
			Thread.sleep(21000);
			assertEquals("[" + SocketErrorCode.ERROR_CODE_CONNECT + "]", errors.toString());
			link.DisconnectServer();
		} finally {
			// The waiting sockets are closed even when an assertion fails.
			for (Socket socket : waiting) {
				socket.close();
			}
		}
	}
}
