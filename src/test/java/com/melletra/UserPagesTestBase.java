/*
 * Sets up users and ads on the server for the user-page tests, using the app's own request helpers
 * and parsers, and adds small waits on the UI. Users are created and switched by logging in, and
 * each change reloads the user in Constants so that later calls act for the right account. The
 * helpers therefore depend on call order: calledAndLiked, for instance, ends with the publisher
 * logged in again. The fragment helpers poll the tab screen's fragment manager until the wanted
 * page is shown.
 */
package com.melletra;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.PasswordEncoder;
import com.melletra.vo.AdsVO;
import com.melletra.vo.TradeVO;

import java.util.List;
import java.util.Map;

/** Arranges users, ads and calls through the app's request helpers, for the tests of one's own pages. */
public abstract class UserPagesTestBase extends AppTestBase {

	protected static final String PWD = "secret1";

	/** A new registered user, logged in. */
	protected static String newUser() {
		String mobile = newMobile();
		loggedIn(mobile, PWD);
		return mobile;
	}

	/** Logs in again as an existing user, as the login screen does. */
	protected static void switchTo(String mobile) {
		// The password is encoded from the mobile number and PWD the same way the login screen
		// does it, and the user is then reloaded.
		HTTPResponseParser.parseLoginResponse(HTTPRequestHelper.doLogin(mobile, new PasswordEncoder(mobile, "MD5").encode(PWD)));
		reloadUser();
	}

	/** Publishes (a 1-day period for 2 hp while publishing has expired, else an edit of the live ad). */
	protected static void publish(String keyword, String des) {
		// A user whose publishing has expired pays 2 hp for 1 day; empty days and hp values
		// instead edit the live ad.
		String days = Constants.userVO.isPulishExp() ? "1" : "", hp = Constants.userVO.isPulishExp() ? "2" : "";
		assertTrue(state(HTTPResponseParser.parsePublishAdsResponse(HTTPRequestHelper.publishAds("S", "t", keyword, des, days, hp))));
		reloadUser();
	}

	@SuppressWarnings("unchecked")
	protected static List<AdsVO> myAds() {
		// get is called on the parsed map, so an unusable reply, which parses to null, throws here
		// instead of giving an empty list.
		return (List<AdsVO>) HTTPResponseParser.parseMyAdsResponse(HTTPRequestHelper.getMyAds(Constants.userVO.getGuid())).get("adsList");
	}

	/** A new user calls the current user's ad and marks the trade done with a like; the current user comes back. */
	@SuppressWarnings("unchecked")
	protected static void calledAndLiked(String publisher) {
		// The publisher's guid and first ad id are read before newUser replaces the current user.
		String guid = Constants.userVO.getGuid();
		int adId = myAds().get(0).getAdsId();
		newUser();
		assertTrue(state(HTTPResponseParser.parseCommonResponse(HTTPRequestHelper.callit(guid, adId))));
		List<TradeVO> trades = (List<TradeVO>) HTTPResponseParser.parseMyTradeResponse(HTTPRequestHelper.getMyTradeList()).get("list");
		// The new user's first trade is the call just made; it is updated to status FL.
		assertTrue(state(HTTPResponseParser.parseCommonResponse(HTTPRequestHelper.updateTradeStatus(trades.get(0).getTradeId(), "FL"))));
		switchTo(publisher);
	}

	protected static boolean state(Map<String, Object> reply) {
		// A null reply counts as false.
		return reply != null && (Boolean) reply.get("state");
	}

	/** The server's unread counts for the current user. */
	protected static int unread(String key) {
		return (Integer) HTTPResponseParser.parseUnreadStatusResponse(HTTPRequestHelper.getUnReadStatus()).get(key);
	}

	/** Taps a tab of the tab screen and returns its fragment once it is shown. */
	protected static <T extends Fragment> T tab(AcBottomTabPhone tabs, int tabId, Class<T> type) {
		tabs.findViewById(tabId).performClick();
		return shown(tabs, type);
	}

	/** The tab screen's fragment of this type once it is shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T shown(AcBottomTabPhone tabs, Class<T> type) {
		// A one-element array lets the lambda store the match; if several visible fragments of the
		// type exist, the last one in the manager's list wins.
		Fragment[] f = new Fragment[1];
		waitUntil(() -> {
			for (Fragment each : tabs.getFragmentManager().getFragments()) {
				// A fragment counts only once its view exists and it is not hidden, since hidden
				// pages of the same type can remain in the manager.
				if (type.isInstance(each) && each.getView() != null && !each.isHidden()) {
					f[0] = each;
				}
			}
			return f[0] != null;
		});
		return (T) f[0];
	}

	/** Row i of a list once the list shows it. */
	protected static View row(ListView list, int i) {
		// Waits until the list has laid out row i, because rows appear only after its adapter is
		// filled.
		waitUntil(() -> list.getChildCount() > i);
		return list.getChildAt(i);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void waitForText(View parent, int id, String expected) {
		// Polls until the view's text matches exactly.
		waitUntil(() -> expected.equals(text(parent, id)));
	}
}
