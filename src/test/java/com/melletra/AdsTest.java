/*
 * Exercises the ad flows against ApiServer: publishedByAnother has a fresh user publish an ad over
 * HTTPRequestHelper, then each test logs in a second fresh user so the ad belongs to someone else,
 * and drives the real screens under Robolectric. Server state is checked through reload, which
 * fetches the ad again by id. The map tests place ads relative to the "lat,lng" in the
 * melletra.location property.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.melletra.phone.AcAdsDetail;
import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.phone.AcSearch;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.view.AdDialog;
import com.melletra.view.DialogFinishCall;
import com.melletra.vo.AdsVO;
import com.melletra.vo.PeriodVO;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AdsTest extends AppTestBase {

	// home feed: the server's broadcast comes first, then another user's ad; its row opens the detail with "vo"
	@Test
	public void homeFeedShowsBroadcastThenAdsAndOpensOne() throws Exception {
		// The fresh mobile number makes the description unique, so the row search below cannot
		// match an ad left by an earlier test on the shared server.
		String des = "home" + newMobile();
		AdsVO ad = publishedByAnother("家政", des, null);
		loggedIn(newMobile(), "secret1");
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		ListView list = tabs.findViewById(R.id.lv_main);
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals("B", ((AdsVO) rows.getItem(0)).getType());
		// Starts at 1 because row 0 was just checked to be the broadcast; the ad must be somewhere
		// in the list or the loop runs past its end.
		int row = 1;
		while (!des.equals(((AdsVO) rows.getItem(row)).getDes())) {
			row++;
		}
		View view = rows.getView(row, null, list);
		assertEquals(des, ((TextView) view.findViewById(R.id.tv_des)).getText().toString());
		list.performItemClick(view, row, rows.getItemId(row));
		assertOpensDetail(nextScreen(tabs), ad);
	}

	// search: a keyword finds the matching ad and not the others; its row opens the detail
	@Test
	public void searchFindsMatchingAdAndOpensIt() throws Exception {
		String word = "kw" + newMobile();
		AdsVO ad = publishedByAnother(word, "找人", null);
		publishedByAnother("other" + newMobile(), "找人", null);
		loggedIn(newMobile(), "secret1");
		AcSearch search = start(AcSearch.class);
		EditText box = search.findViewById(R.id.txt_searchkeyword);
		box.setText(word);
		// The query runs from the keyboard's search action, as a user would submit it.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = search.findViewById(R.id.lv_main);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_searchresult).getVisibility());
		list.performItemClick(null, 0, 0);
		assertOpensDetail(nextScreen(search), ad);
	}

	// ad detail: the call makes a trade and dials tel:; back on the screen the outcome dialog sends FL, a like for the publisher
	@Test
	public void detailCallsPublisherAndReportsTheOutcome() throws Exception {
		AdsVO ad = publishedByAnother("维修", "修电脑", null);
		loggedIn(newMobile(), "secret1");
		// Built through a controller rather than start() so the test can later drive the lifecycle
		// back through restart to resume.
		ActivityController<AcAdsDetail> screen = Robolectric.buildActivity(AcAdsDetail.class, new Intent().putExtra("vo", ad)).setup();
		screen.get().findViewById(R.id.ll_call).performClick();
		Intent dial = nextScreen(screen.get());
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + ad.getMobileNum(), dial.getDataString());

		// Leaving and returning, as when a call ends, is what the test expects to bring up
		// DialogFinishCall.
		screen.pause().stop().restart().start().resume();
		Dialog outcome = ShadowDialog.getLatestDialog();
		assertTrue(outcome instanceof DialogFinishCall && outcome.isShowing());
		outcome.findViewById(R.id.tv_like).performClick();
		waitUntil(() -> !outcome.isShowing());
		// Compared with the count read right after publishing: the single tap on tv_like must add
		// exactly one.
		assertEquals(ad.getGotLikeCount() + 1, reload(ad).getGotLikeCount());
	}

	// nearby map: near ads get markers, far ones none; tapping a marker opens AdDialog with that ad
	@Test
	public void nearbyMapMarksNearAdsAndOpensTheirDialog() throws Exception {
		// Offsets of 0.003 and 0.002 degrees put one ad a few hundred metres away, while a whole
		// degree of latitude, about 111 km, puts the other far outside the nearby area.
		String[] here = System.getProperty("melletra.location").split(",");
		double lat = Double.parseDouble(here[0]), lng = Double.parseDouble(here[1]);
		String des = "near" + newMobile();
		AdsVO near = publishedByAnother("搬家", des, new LatLng(lat + 0.003, lng - 0.002));
		AdsVO far = publishedByAnother("搬家", "far", new LatLng(lat + 1, lng));
		loggedIn(newMobile(), "secret1");
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		tabs.findViewById(R.id.ll_tab2).performClick();
		Marker[] found = new Marker[1];
		waitUntil(() -> (found[0] = marker(tabs, near.getAdsId())) != null);
		// Checked only after the near marker appeared, so the far ad's absence is not just a load
		// still running.
		assertNull(marker(tabs, far.getAdsId()));

		MapView map = tabs.findViewById(R.id.bmapView);
		// The marker's map position is turned into screen pixels so the down/up pair 50 ms apart
		// lands on it as a tap.
		Point p = map.toScreenLocation(found[0].getPosition());
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AdDialog && dialog.isShowing());
		TextView text = dialog.findViewById(R.id.tv_description);
		waitUntil(() -> des.equals(text.getText().toString()));
	}

	// with no fix yet when the near tab opens, its ads load once the first fix comes, not half an hour later
	@Test
	public void nearbyMapLoadsWhenTheFirstFixComes() throws Exception {
		String here = System.getProperty("melletra.location");
		String[] at = here.split(",");
		AdsVO near = publishedByAnother("搬家", "近", new LatLng(Double.parseDouble(at[0]) - 0.002, Double.parseDouble(at[1])));
		loggedIn(newMobile(), "secret1");
		AcBottomTabPhone tabs;
		// While the tab starts and ticks once the property is cleared, so no location exists;
		// restoring it in finally lets the next location carry the position and keeps later tests
		// unaffected even if startup fails.
		System.clearProperty("melletra.location"); // no fix yet
		try {
			tabs = start(AcBottomTabPhone.class);
			tabs.findViewById(R.id.ll_tab2).performClick();
			ShadowLooper.idleMainLooper(); // the tab's first tick
		} finally {
			System.setProperty("melletra.location", here);
		}
		// Six seconds of looper time covers at least one 5 s span, so the marker must appear
		// without waiting for any longer refresh.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // a fix comes each scan span (5 s)
		waitUntil(() -> marker(tabs, near.getAdsId()) != null);
	}

	// errcode 1999 (the session is gone) sends the user to login
	@Test
	public void expiredSessionSendsUserToLogin() throws Exception {
		AdsVO ad = publishedByAnother("二手", "旧书", null);
		loggedIn(newMobile(), "secret1");
		// Replaced after login, so the detail screen's first request carries a token the server
		// rejects.
		Constants.PRAGMA_TOKEN = "expired";
		AcAdsDetail detail = start(AcAdsDetail.class, new Intent().putExtra("vo", ad));
		assertEquals(AcLogin.class.getName(), nextScreen(detail).getComponent().getClassName());
	}

	/** A new user publishes an ad as the publish screen does (first period), from a position if given. */
	private static AdsVO publishedByAnother(String keyword, String des, LatLng at) throws Exception {
		// Makes this fresh user the publisher; the test's own loggedIn afterwards switches the
		// session to a different user.
		loggedIn(newMobile(), "secret1");
		if (at != null) {
			// Set only for updateLocation and cleared right after, so the screens under test still
			// start with no current location.
			Constants.LOCATION_CURRENT = at;
			HTTPRequestHelper.updateLocation();
			Constants.LOCATION_CURRENT = null;
		}
		PeriodVO period = Constants.VALID_DATE_LIST.get(0);
		String reply = HTTPRequestHelper.publishAds("S", Constants.sdf2.format(new Date()), keyword, des,
				String.valueOf(period.getKey()), String.valueOf(period.getRelatedValue()));
		AdsVO ad = new AdsVO();
		ad.setAdsId(new JSONObject(reply).getJSONObject("data").getInt("adId"));
		// Fetched again so the returned ad carries the server's fields, such as the mobile number
		// and like count the detail test compares against.
		return reload(ad);
	}

	private static AdsVO reload(AdsVO ad) {
		return (AdsVO) HTTPResponseParser.parseAdResponse(HTTPRequestHelper.getAd(ad.getAdsId())).get("ad");
	}

	/**
	 * Returns null both when the map view is not on screen yet and when no marker's extra bundle
	 * has this ad id under "id".
	 */
	private static Marker marker(AcBottomTabPhone tabs, int adId) {
		MapView map = tabs.findViewById(R.id.bmapView);
		if (map != null) {
			for (Marker m : map.getMap().getMarkers()) {
				if (m.getExtraInfo().getInt("id") == adId) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Checks only the target class and the ad id inside the serialized "vo" extra, not the ad's
	 * other fields.
	 */
	private static void assertOpensDetail(Intent next, AdsVO ad) {
		assertEquals(AcAdsDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(ad.getAdsId(), ((AdsVO) next.getSerializableExtra("vo")).getAdsId());
	}
}
