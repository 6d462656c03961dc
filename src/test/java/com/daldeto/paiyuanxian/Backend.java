package com.daldeto.paiyuanxian;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the backend replacement (stubs/server) on 127.0.0.1:8080, and waiting for the app's replies. */
public final class Backend {
	private static Process server;

	private Backend() {
	}

	/** Starts stubs/server/server.py (from its seed state) unless something already answers on 8080. */
	public static synchronized void start() throws Exception {
		if (!open()) {
			server = new ProcessBuilder("python3", "stubs/server/server.py")
					.redirectErrorStream(true)
					.redirectOutput(new File(System.getProperty("java.io.tmpdir"), "paiyuanxian-server.log"))
					.start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			long end = System.currentTimeMillis() + 20000;
			while (!open()) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("backend did not start, see paiyuanxian-server.log in the temp folder");
				}
				Thread.sleep(100);
			}
		}
	}

	private static boolean open() {
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Posts to one of the server's test-only control endpoints and returns its body. */
	public static String control(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Runs the main looper, its clock 50 ms a step, until the condition holds (the background task's reply has been
	 * handled), at most 15 s of real time.
	 */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + Duration.ofSeconds(15).toMillis();
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
