package com.zalnovio.app;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Starts the backend stand-in (stubs/Backend.java) once for the test run, unless one answers
 * already, and talks to it as a test's own calls.
 */
public class Backend {

	public static final String BASE_URL = "http://127.0.0.1:8765";

	private static Process sProcess;

	public static synchronized void start() throws Exception {
		// If something already answers on the port, sProcess stays null, and stop() then leaves
		// that process running.
		if (answers()) {
			return;
		}
		String java = System.getProperty("java.home") + "/bin/java";
		sProcess = new ProcessBuilder(java, "stubs/Backend.java").inheritIO().start();
		// The hook ends the child JVM when the test JVM exits, even on runs that never call
		// stop().
		Runtime.getRuntime().addShutdownHook(new Thread(sProcess::destroy));
		for (int i = 0; i < 300 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	/**
	 * Stops the stand-in that start() began; the next start() begins it again.
	 */
	public static synchronized void stop() throws Exception {
		if (sProcess != null) {
			sProcess.destroy();
			sProcess.waitFor();
			sProcess = null;
		}
	}

	private static boolean answers() {
		try (Socket socket = new Socket("127.0.0.1", 8765)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static HttpURLConnection request(String method, String pathOrUrl) throws IOException {
		// A string starting with "http" is used as a full URL. Anything else is appended to
		// BASE_URL, so paths need their leading slash.
		URL url = new URL(pathOrUrl.startsWith("http") ? pathOrUrl : BASE_URL + pathOrUrl);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		// Redirects are not followed, so a caller can read a 302 and its Location header itself.
		connection.setInstanceFollowRedirects(false);
		return connection;
	}

	public static String get(String pathOrUrl) throws IOException {
		try (InputStream in = request("GET", pathOrUrl).getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
