package com.evbedor.monitor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Test classes that run against the stand-in device; each test starts its own app, closed after it. */
abstract class WithDevice {
	static DeviceStub device;
	App app;

	@BeforeClass
	public static void startDevice() throws Exception {
		device = new DeviceStub();
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.stop();
	}

	@After
	public void closeApp() {
		// A test that never starts an app leaves app null.
		if (app != null) {
			app.close();
			app = null;
		}
		device.clear();
	}

	void logIn() {
		app = new App();
		app.logIn();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps against a device with other settings, then brings back the usual one. */
	void withDevice(String setting, Steps steps) throws Exception {
		device.stop();
		device = new DeviceStub(setting);
		try {
			steps.run();
		} finally {
			// The app is closed before the usual device comes back, so it never talks to the
			// restored one.
			closeApp();
			device.stop();
			device = new DeviceStub();
		}
	}
}
