package com.evbedor.monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.network.SocketAtomInterface;
import com.evbedor.network.TcpSocketEngine;
import com.evbedor.network.Tool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {
	private App app;

	@After
	public void close() {
		if (app != null) {
			app.close();
		}
	}

	@Test
	public void theFormShowsTheSavedConfiguration() throws Exception {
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
	}

	@Test
	public void eachEmptyFieldHasItsOwnToastAndNothingIsSent() {
		app = new App();
		LoginView form = app.views(LoginView.class).get(0);
		String[][] cases = { { "", "u", "p" }, { "d", "", "p" }, { "d", "u", " " } };
		int[] toasts = { R.string.LOGIN_INVALID_ID, R.string.LOGIN_INVALID_USER, R.string.LOGIN_INVALID_PSD };
		for (int i = 0; i < cases.length; i++) {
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
		AlertDialog list = app.pick(1);
		assertEquals(2, App.views(list.getWindow().getDecorView(), ListView.class).get(0).getAdapter().getCount());
		assertTrue(!list.isShowing());
		assertTrue(app.withText(TextView.class, "  P2P") != null);
		app.login("", "u", "p");
		assertEquals(1, Tool.m_iConnectionMode);
		Tool.m_iConnectionMode = 0;
	}

	@Test
	public void toolsAndGlobalDefineRules() {
		app = new App();
		Tools.versionInfo = 0x1F000000;
		Tools.setVersion(app.activity);
		assertEquals(0x1F010203, Tools.versionInfo);
		assertArrayEquals(new byte[] { 1, 2, 3, (byte) 0xF4 }, Tools.intToBytes(0x010203F4));
		assertEquals("192.168.0.201", GlobalDefine.LongIP2String(0xC0A800C9L));
		GlobalDefine.SetDeviceID("CAM7");
		GlobalDefine.SetUsername("u7");
		GlobalDefine.SetPassword("p7");
		GlobalDefine.SetCaptureFile("/c");
		GlobalDefine.SetRecordFile("/r");
		assertTrue(GlobalDefine.SaveConfigure());
		GlobalDefine.SetDeviceID("");
		GlobalDefine.SetRecordFile("");
		assertTrue(GlobalDefine.ReadConfigure());
		assertEquals("CAM7", GlobalDefine.m_strDeviceID);
		assertEquals("/r", GlobalDefine.m_strRecordFile);
	}

	@Test
	public void connectAddReachesAServerAndFailsOnAClosedPort() throws Exception {
		List<String> received = new ArrayList<String>();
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
			assertTrue(engine.ConnectAdd("localhost", server.getLocalPort(), 1000, GlobalDefine.OPTYPE_TRANSMIT));
			try (Socket peer = server.accept()) {
				peer.getOutputStream().write("hello".getBytes());
				App.waitFor("the data", () -> received.contains("hello"));
			}
			engine.DisConnect();
		}
		int closed;
		try (ServerSocket server = new ServerSocket(0)) {
			closed = server.getLocalPort();
		}
		assertFalse(new TcpSocketEngine(delegate).ConnectAdd("localhost", closed, 1000, GlobalDefine.OPTYPE_TRANSMIT));
	}
}
