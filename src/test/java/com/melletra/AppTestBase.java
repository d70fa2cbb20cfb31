/*
 * Gives every test a running ApiServer and a reset app: resetApp starts the server on the first
 * test, then returns the static Constants, FragPublish and AcBottomTabPhone fields, the payment
 * result and recorded toasts to their start values. Helpers register and log in fresh users over
 * HTTPRequestHelper, and waitUntil alternates short looper idles with sleeps so background
 * requests can finish and post back.
 */
package com.melletra;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.PasswordEncoder;
import com.melletra.vo.UserVO;

import java.net.BindException;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import payment.PaymentStandIn;
import stubserver.ApiServer;

/**
 * Runs each test against the server replacement on loopback (started once, at melletra.base_url),
 * with the app's shared state as a fresh start leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public abstract class AppTestBase {

	/**
	 * Static, so one server serves every test in this sandbox; nothing here stops it.
	 */
	private static ApiServer server;
	/**
	 * Seeded from the clock's last five digits times 100, so runs started apart begin on different
	 * numbers: a remainder of 12345 gives 1234500, and the first newMobile is then "139" plus
	 * "01234501", formatted to eight digits.
	 */
	private static final AtomicInteger numbers = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 100);

	@Before
	public void resetApp() throws Exception {
		if (server == null) {
			// A BindException is taken to mean the server is already up; server then stays null
			// and the next test tries again.
			try {
				server = ApiServer.start(new URL(Constants.BASE_URL).getPort());
			} catch (BindException alreadyRunning) {
				// started by a test class loaded in another sandbox
			}
		}
		// These statics outlive any activity, so without this a login, token, location or edit
		// flag from one test would carry into the next.
		Constants.userVO = new UserVO();
		Constants.isLogin = false;
		Constants.PRAGMA_TOKEN = "";
		Constants.LOCATION_CURRENT = null;
		Constants.LOCATION_LASTTIME = null;
		FragPublish.isClickEditAds = false;
		FragPublish.isEditFromHistory = false;
		FragPublish.activeAdsVO = null;
		AcBottomTabPhone.refreshPublis = false;
		PaymentStandIn.setPaidForTest(false);
		ShadowToast.reset();
	}

	/** A mobile number no other test has used. */
	protected static String newMobile() {
		return String.format("139%08d", numbers.incrementAndGet());
	}

	/** Loads the launch settings as the splash screen does. */
	protected static void launch() {
		HTTPResponseParser.parseDeviceLaunch(HTTPRequestHelper.doDeviceLaunch());
	}

	/** Registers a user and logs in as the register and login screens do, then loads the launch settings. */
	protected static void loggedIn(String mobile, String pwd) {
		String encoded = new PasswordEncoder(mobile, "MD5").encode(pwd);
		assertTrue((Boolean) HTTPResponseParser.parseRegResponse(HTTPRequestHelper.doRegister(mobile, encoded, "")).get("state"));
		assertTrue((Boolean) HTTPResponseParser.parseLoginResponse(HTTPRequestHelper.doLogin(mobile, encoded)).get("state"));
		reloadUser();
		launch();
	}

	/** The current user as the server has it now. */
	protected static void reloadUser() {
		HTTPResponseParser.parseUserInfoResponse(HTTPRequestHelper.getUserInfo(Constants.userVO.getGuid()));
	}

	/** Runs the main looper (and the requests it waits on) until the condition holds. */
	protected static void waitUntil(BooleanSupplier condition) {
		// Fifteen seconds of wall-clock time; each pass runs 10 ms of looper time, checks, then
		// sleeps 20 ms so request threads can run before the next idle.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	protected static void waitForToast(String text) {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the activity to open another screen and returns that screen's intent. */
	protected static Intent nextScreen(Activity from) {
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it takes; getNextStartedActivity
		// removes it from the queue, so a later call will not see it again.
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}
}
