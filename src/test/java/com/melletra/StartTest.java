/*
 * Covers the splash screen AcLoading and the start-up behaviour of the tab screen. It checks where
 * the splash leads with and without a saved session, its timeout when getUserInfo never answers,
 * and that leaving it early starts nothing. It also checks that recreating the tabs does not
 * duplicate pages, and how a double back press exits. Static state in Constants and SpUtil decides
 * the splash's route, so tests set or reset it directly before starting screens.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.utils.Constants;
import com.melletra.utils.SpUtil;
import com.melletra.vo.UserVO;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestBase {

	// start: a new install goes from the splash to login; a saved session goes to the tab screen
	@Test
	public void splashOpensLoginOrWithSavedSessionTheTabs() {
		AcLoading splash = start(AcLoading.class);
		assertEquals(AcLogin.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());

		String mobile = newMobile();
		loggedIn(mobile, "secret1");
		SpUtil.putStringValue("guid", Constants.userVO.getGuid());
		SpUtil.putStringValue("ssotoken", Constants.PRAGMA_TOKEN);
		// Clearing the in-memory user, login flag and token leaves only the saved guid and token.
		// Reaching the tabs with the mobile filled in therefore proves that the splash restored
		// the session from them.
		Constants.userVO = new UserVO();
		Constants.isLogin = false;
		Constants.PRAGMA_TOKEN = "";
		splash = start(AcLoading.class);
		assertEquals(AcBottomTabPhone.class.getName(), nextScreen(splash).getComponent().getClassName());
		assertEquals(mobile, Constants.userVO.getMobile());
	}

	// with a saved session and no answer to getUserInfo, the splash shows the network error after 12 s
	// (checked before the exit that follows it, which is never run)
	@Test
	public void splashWithoutAnswerShowsNetworkErrorAfter12s() throws Exception {
		SpUtil.putStringValue("guid", "no-such-user");
		String url = Constants.URL_USERINFO;
		// Port 0 takes a free local port, and the socket is closed at once, before getUserInfo is
		// pointed at it.
		try (ServerSocket free = new ServerSocket(0)) {
			Constants.URL_USERINFO = "http://127.0.0.1:" + free.getLocalPort() + "/melletra/API/getUserInfo";
		}
		try {
			long begin = System.currentTimeMillis();
			AcLoading splash = start(AcLoading.class);
			// Sleeping 11 s lets most of the wait pass in real time; waitForToast covers the rest,
			// and the elapsed-time check confirms the toast came only after 12 s.
			Thread.sleep(11000);
			waitForToast(splash.getString(R.string.error_network_issue));
			assertTrue(System.currentTimeMillis() - begin > 12000);
			// Neither a next screen nor finishing may have happened yet, because the exit that
			// follows the toast is never run.
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertFalse(splash.isFinishing());
		} finally {
			// The URL and the pending exit message are reset in finally, so a failure here cannot
			// leave later tests with this address or a queued exit.
			Constants.URL_USERINFO = url;
			// timerHandler is private and static, so reflection reaches it and get(null) reads it
			// without an instance.
			Field handler = AcLoading.class.getDeclaredField("timerHandler");
			handler.setAccessible(true);
			((Handler) handler.get(null)).removeMessages(-4); // the exit
		}
	}

	// a splash left with back before loading ends opens no screen later (nor reaches the exit)
	@Test
	public void splashLeftEarlyOpensNothingLater() throws Exception {
		ActivityController<AcLoading> splash = Robolectric.buildActivity(AcLoading.class).setup();
		splash.get().finish();
		splash.pause().stop().destroy();
		Thread.sleep(4000); // the splash would have left after 3 s
		// Running the main looper delivers any delayed message the splash posted, so a leftover
		// route would now start an activity.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	// the tab screen recreated from saved state (a rotation) holds one set of pages, not the old ones too
	@Test
	public void recreatedTabsHoldOneSetOfPages() {
		ActivityController<AcBottomTabPhone> tabs = Robolectric.buildActivity(AcBottomTabPhone.class).setup();
		// Counts the pages added on first setup; after recreate restores from saved state, the
		// same count and a single child in ly_content show that no second set was added.
		int pages = tabs.get().getFragmentManager().getFragments().size();
		tabs.recreate();
		assertEquals(pages, tabs.get().getFragmentManager().getFragments().size());
		assertEquals(1, ((ViewGroup) tabs.get().findViewById(R.id.ly_content)).getChildCount());
	}

	// double back press on the tab screen: a toast first, then login with EXIT (not created here) and the tabs finish
	@Test
	public void backTwiceOnTabsLeavesThroughLogin() {
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		// The first back press only warns: nothing is started and the tabs stay open.
		tabs.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(tabs).getNextStartedActivity());
		assertFalse(tabs.isFinishing());

		tabs.onBackPressed();
		Intent exit = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AcLogin.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("EXIT", false));
		// FLAG_ACTIVITY_CLEAR_TOP lets AcLogin remove the screens above it on the way out.
		assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(tabs.isFinishing());
	}
}
