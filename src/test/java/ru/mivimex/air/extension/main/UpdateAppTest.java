/*
 * Checks the Main context's update commands end to end. Each test calls downloadUpdate through
 * AirHost and waits for UPDATE_DOWNLOADED or UPDATE_FAILED. It then inspects the file in the
 * activity's files directory and the Range headers the server saw. The server is built and started
 * in the constructor, so it is listening before any call, and it is stopped after each test. JUnit
 * makes a new instance per test, so no server or recorded range is shared between tests.
 */
package ru.mivimex.air.extension.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import host.AirHost;

/** Self-update through a local HTTP server on 127.0.0.1 that honours "Range: bytes=N-". */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
	/**
	 * Each byte is i * 31 truncated to a byte; for example, index 9 gives 279, stored as 23.
	 * Because bytes depend on their position, a part placed at the wrong offset fails the byte
	 * comparison.
	 */
	private static final byte[] APK = new byte[20000];
	static {
		for (int i = 0; i < APK.length; i++) {
			APK[i] = (byte) (i * 31);
		}
	}

	private final List<String> ranges = new ArrayList<String>();
	private final HttpServer server;
	private final AirHost air = new AirHost();
	private final AirHost.Ctx main = air.open("Main");
	private final File files = air.activity.getFilesDir();

	public UpdateAppTest() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// A missing header is recorded as the string "null" through String.valueOf, which is
			// what the fresh-download test expects.
			ranges.add(String.valueOf(range));
			if (!exchange.getRequestURI().getPath().endsWith("/wpcm.apk")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Under /whole/ the server ignores the range.
				boolean whole = range == null || exchange.getRequestURI().getPath().startsWith("/whole/");
				// Only the open form "bytes=N-" is parsed: every non-digit is stripped, so
				// "bytes=5000-" gives 5000.
				int from = whole ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				// A ranged answer is 206 with the rest of the file, e.g. 20000 - 5000 = 15000
				// bytes; a whole answer is 200 with all 20000.
				exchange.sendResponseHeaders(whole ? 200 : 206, APK.length - from);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(APK, from, APK.length - from);
				}
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void theUpdateIsDownloadedIntoTheFilesDirectoryWithProgress() throws Exception {
		// The arguments are the URL, the full size, the bytes already stored (0 here, 5000 in the
		// resume test) and three texts, the last of which is expected as the toast.
		main.call("downloadUpdate", url("/wpcm.apk"), APK.length, 0, "Update", "Downloading", "Download started");
		assertEquals("Download started", ShadowToast.getTextOfLatestToast());
		Map<?, ?> done = (Map<?, ?>) main.await(MainContextBase.UPDATE_DOWNLOADED);
		assertEquals("wpcm.apk", done.get("filename"));
		assertEquals(new File(files, "wpcm.apk").getAbsolutePath(), done.get("fullpath"));
		assertArrayEquals(APK, Files.readAllBytes(new File(files, "wpcm.apk").toPath()));
		assertEquals(Arrays.asList("null"), ranges);
		assertEquals("100", ((Map<?, ?>) main.last(MainContextBase.UPDATE_PROGRESS)).get("percent"));
		assertEquals(0, shadowOf((android.app.NotificationManager) air.activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		main.call("installUpdate", "wpcm.apk");
		Intent install = shadowOf(air.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		assertEquals("content://air.ru.mivimex.wpcm.fileprovider/files/wpcm.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		assertEquals(true, main.call("deleteUpdate", "wpcm.apk"));
		assertEquals(false, main.call("deleteUpdate", "wpcm.apk"));
	}

	@Test
	public void aStoredPartIsResumed() throws Exception {
		try (FileOutputStream part = new FileOutputStream(new File(files, "wpcm.apk"))) {
			part.write(APK, 0, 5000);
		}
		main.call("downloadUpdate", url("/wpcm.apk"), APK.length, 5000, "Update", "Downloading", "Resumed");
		main.await(MainContextBase.UPDATE_DOWNLOADED);
		assertEquals(Arrays.asList("bytes=5000-"), ranges);
		assertArrayEquals(APK, Files.readAllBytes(new File(files, "wpcm.apk").toPath()));

		// Clears the first run's events so that the next await and checks concern only the second
		// download.
		main.events.clear();
		try (FileOutputStream part = new FileOutputStream(new File(files, "wpcm.apk"))) {
			part.write(APK, 0, 5000);
		}
		// Under /whole/ the server returns 200 with all 20000 bytes despite the Range. The file
		// must still equal APK rather than grow to 25000 bytes, so the client has to start over
		// instead of appending.
		main.call("downloadUpdate", url("/whole/wpcm.apk"), APK.length, 5000, "Update", "Downloading", "Resumed");
		main.await(MainContextBase.UPDATE_DOWNLOADED);
		assertArrayEquals(APK, Files.readAllBytes(new File(files, "wpcm.apk").toPath()));
	}

	@Test
	public void aMissingFileFails() {
		main.call("downloadUpdate", url("/missing.apk"), APK.length, 0, "Update", "Downloading", "Started");
		main.await(MainContextBase.UPDATE_FAILED);
		assertFalse(main.has(MainContextBase.UPDATE_DOWNLOADED));
	}
}
