/*
 * Checks a refused licence and the error report. On refusal, the splash runs BaseLicensing with a
 * type, the result is stored in the Licensing preferences, and a dialog says there is no licence.
 * Its button opens the menu, which stays free even though a bought full version was stored. For
 * the report, a local HTTP server catches the request that Settings.sendRequest makes, with the
 * report URL swapped in by reflection and restored afterwards.
 */
package com.ixtario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import licensing.BaseLicensing;
import unit.Settings;

public class LicenceAndReportTest extends AppTest {

	/** The splash checking its licence with the given type; the menu it then opens. */
	static IxtaRioActivity refusedLicenceThenMenu(int licensingType) {
		// a bought full version, which a refused licence must not unlock
		RuntimeEnvironment.getApplication().getSharedPreferences("AppFullVersion", 0).edit()
				.putBoolean("FULL_VERSION", true).putString("HASH_CONTROL", Settings.APP_FULL_VERSION_HASH).commit();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Building BaseLicensing starts the check, and idling runs the answer that was posted to
		// the main thread.
		new BaseLicensing(splash, licensingType);
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences licensing = splash.getSharedPreferences("Licensing", 0);
		// LicenseCheck true marks the check as done, and LicenseResult false records the refusal.
		assertTrue(licensing.getBoolean("LicenseCheck", false));
		assertFalse(licensing.getBoolean("LicenseResult", true));
		Dialog refused = MenuTest.shownDialog();
		assertEquals(splash.getString(R.string.you_dont_have_license), MenuTest.text(refused, R.id.information));
		refused.findViewById(R.id.button1).performClick();
		assertEquals(IxtaRioActivity.class.getName(), MenuTest.started(splash));
		return Robolectric.buildActivity(IxtaRioActivity.class).setup().get();
	}

	@Test
	public void aRefusedAndroidPitLicenceShowsTheDialogAndTheMenuRunsFree() {
		refusedLicenceThenMenu(1);
		assertFalse(Settings.APP_FULL_VERSION);
	}

	@Test
	public void aRefusedZirconiaLicenceShowsTheDialogAndTheMenuRunsFree() {
		refusedLicenceThenMenu(2);
		assertFalse(Settings.APP_FULL_VERSION);
	}

	@Test
	public void theErrorReportPostsKeyAndTrack() throws Exception {
		// Capacity one: the handler adds the single expected request as method plus body.
		BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try (InputStream body = exchange.getRequestBody()) {
				received.add(exchange.getRequestMethod() + " " + new String(body.readAllBytes(), StandardCharsets.UTF_8));
			}
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		Field url = Settings.class.getDeclaredField("APP_REPORT_ERROR_URL");
		url.setAccessible(true);
		Object shipped = url.get(null);
		try {
			url.set(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/report.php");
			Settings.sendRequest("java.lang.NullPointerException at LearnActivity");
			// poll waits up to ten seconds and gives null if no request arrived.
			String request = received.poll(10, TimeUnit.SECONDS);
			// The body is form-encoded, so it is decoded before comparing. It carries two fields,
			// key and track.
			assertEquals("POST key=YOUR_REPORT_KEY&track=java.lang.NullPointerException at LearnActivity",
					URLDecoder.decode(request, StandardCharsets.UTF_8));
		} finally {
			// The URL's earlier value is put back even when an assertion fails, so later tests see
			// it unchanged.
			url.set(null, shipped);
			server.stop(0);
		}
	}
}
