/*
 * Starts a separate Java process running stubs/Device.java with the test credentials and five
 * channels. A daemon thread gathers its merged output into lines. The constructor blocks until the
 * device prints that it is ready. Tests then query through said, count and await, and end the
 * process with stop. The reader and test threads share lines, so every access locks it.
 */
package com.evbedor.monitor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs the stand-in device (stubs/Device.java) and keeps every line it prints. */
class DeviceStub {
	static final String ID = "CAM001", USER = "admin", PASSWORD = "secret";

	private final Process process;
	private final List<String> lines = new ArrayList<String>();

	DeviceStub(String... settings) throws Exception {
		// The running JVM's executable launches the source file directly. Extra settings such as
		// "version=1" follow the fixed ones.
		List<String> command = new ArrayList<String>(Arrays.asList(ProcessHandle.current().info().command().get(),
				"stubs/Device.java", "id=" + ID, "user=" + USER, "password=" + PASSWORD, "channels=5"));
		command.addAll(Arrays.asList(settings));
		process = new ProcessBuilder(command).redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null; ) {
					synchronized (lines) {
						lines.add(line);
					}
				}
			} catch (Exception e) {
				// the device stopped
			}
		});
		// A daemon thread cannot keep the test JVM alive if the device never closes its output.
		reader.setDaemon(true);
		reader.start();
		// Up to 300 waits of 50 ms, about 15 seconds. Then the process is destroyed and the test
		// fails, showing what it printed.
		for (int wait = 0; !said("Device " + ID + " ready"); wait++) {
			if (wait == 300) {
				process.destroy();
				fail("the device did not start: " + lines);
			}
			Thread.sleep(50);
		}
	}

	boolean said(String line) {
		synchronized (lines) {
			return lines.contains(line);
		}
	}

	int count(String line) {
		synchronized (lines) {
			return (int) lines.stream().filter(line::equals).count();
		}
	}

	void await(String line) {
		App.waitFor("the device to print " + line, () -> said(line));
	}

	void clear() {
		synchronized (lines) {
			lines.clear();
		}
	}

	void stop() throws Exception {
		// Children are ended first; destroying the parent alone leaves its descendants running.
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
		assertTrue(process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS));
	}
}
