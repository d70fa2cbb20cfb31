/*
 * Covers the user's own pages: messages, published ads, hp tickets, buying hp and trades, each
 * test starting from a fresh UserPagesTestBase user and checking results on screen and on the
 * server. Helpers click a row, fake a left swipe from a down, two moves and an up, and search a
 * view tree for a TextView by its text. The last test points two request URLs at a socket that
 * never answers, so loads hang and stopping a screen must close their progress dialog.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melletra.phone.AcAdsHisDetail;
import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcBuyHp;
import com.melletra.phone.AcMsgDetail;
import com.melletra.phone.AcMyHp;
import com.melletra.phone.AcMyMsg;
import com.melletra.phone.AcMyPublish;
import com.melletra.phone.AcMyTrade;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.view.DialogYN;
import com.melletra.vo.AdsVO;
import com.melletra.vo.MsgVO;
import com.melletra.vo.TicketVO;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyPagesTest extends UserPagesTestBase {

	@SuppressWarnings("unchecked")
	private static List<MsgVO> messages() {
		// Reads the server's list directly, so the asserts see stored state rather than what a
		// screen shows.
		return (List<MsgVO>) HTTPResponseParser.parseMyMsgResponse(HTTPRequestHelper.getMyMsgList()).get("list");
	}

	private static void click(ListView list, int i) {
		View row = row(list, i);
		list.performItemClick(row, i, list.getItemIdAtPosition(i));
	}

	/** A left swipe on row i of the list. */
	private static void swipeLeft(ListView list, int i) {
		View row = row(list, i);
		// Runs along the row's vertical middle from 80% to 20% of the list width: a 480 px list
		// gives x 384, then 240, then 96, with 50 ms between events.
		float y = row.getTop() + row.getHeight() / 2f, from = list.getWidth() * 0.8f, to = list.getWidth() * 0.2f;
		long t = SystemClock.uptimeMillis();
		for (MotionEvent e : new MotionEvent[] { MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0),
				MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0),
				MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0),
				MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0) }) {
			list.dispatchTouchEvent(e);
		}
	}

	/**
	 * Depth-first: returns the view itself if it matches, otherwise the first match among its
	 * children in order, or null when none does.
	 */
	private static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The screen's load shows the progress dialog; stopping the screen closes it. */
	private static void stopClosesProgress(ActivityController<?> screen) {
		// Must run right after setup, while the load is still pending, so the latest dialog is
		// that load's progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		screen.pause().stop();
		assertFalse(progress.isShowing());
	}

	// my messages — a row opens the detail, which marks it read; a left swipe and 删除 delete it.
	@Test
	public void myMessagesOpenAndDelete() {
		newUser(); // registering leaves a welcome message
		AcMyMsg screen = start(AcMyMsg.class);
		ListView list = screen.findViewById(R.id.lv_main);
		click(list, 0);
		Intent detail = nextScreen(screen);
		assertEquals(AcMsgDetail.class.getName(), detail.getComponent().getClassName());
		AcMsgDetail open = start(AcMsgDetail.class, detail);
		// Compared with the server's first message, the welcome one left by registration.
		assertEquals(messages().get(0).getTitle(), text(open.getWindow().getDecorView(), R.id.tv_title));
		waitUntil(() -> unread("unreadMsg") == 0);

		swipeLeft(list, 0);
		// Looked up by its label; isShown confirms the swipe really revealed it.
		TextView delete = withText(list, "删除");
		assertTrue(delete.isShown());
		delete.performClick();
		waitForToast("已删除");
		assertTrue(messages().isEmpty());
	}

	// my ads — withdraw the live ad, open a history row, edit it on the publish tab, delete it.
	@Test
	public void myAdsWithdrawHistoryEditAndDelete() {
		newUser();
		publish("搬家", "周末可以帮忙搬家");
		publish("维修", "修水管"); // edits the live ad: the first text becomes history
		ActivityController<AcBottomTabPhone> tabs = Robolectric.buildActivity(AcBottomTabPhone.class).setup();
		tabs.pause(); // my ads open above the tabs

		AcMyPublish mine = start(AcMyPublish.class);
		View screen = mine.getWindow().getDecorView();
		waitForText(screen, R.id.tv_keyword, "维修");
		ListView history = mine.findViewById(R.id.lv_main);
		// At this point only the first ad's text is history; the live ad shows in the top section
		// instead.
		assertEquals(1, history.getAdapter().getCount());
		mine.findViewById(R.id.tv_withdraw).performClick();
		((DialogYN) ShadowDialog.getLatestDialog()).btn_yes.performClick();
		waitForToast("撤销成功");
		// Withdrawing moves the live ad into history, so the list grows from 1 to 2 and the top
		// section is hidden.
		waitUntil(() -> history.getAdapter().getCount() == 2);
		assertEquals(View.GONE, mine.findViewById(R.id.ll_active_ads).getVisibility());
		// Set by the withdraw; resetApp clears it so it cannot carry into the next test.
		assertTrue(AcBottomTabPhone.refreshPublis);
		for (AdsVO ad : myAds()) {
			assertTrue(ad.isExpireFlag());
		}

		click(history, 1); // 搬家
		Intent open = nextScreen(mine);
		AcAdsHisDetail detail = start(AcAdsHisDetail.class, open);
		waitForText(detail.getWindow().getDecorView(), R.id.tv_des, "周末可以帮忙搬家");
		detail.findViewById(R.id.tv_edit).performClick();
		// The edit button finishes the detail with a result, which is passed to the my-ads screen
		// by hand with receiveResult; my ads must then finish as well.
		assertTrue(detail.isFinishing());
		shadowOf(mine).receiveResult(open, shadowOf(detail).getResultCode(), null);
		assertTrue(mine.isFinishing());
		tabs.resume(); // back on the tabs, the publish tab opens on the history ad
		waitUntil(() -> tabs.get().getFragmentManager().findFragmentById(R.id.ly_content) instanceof FragPublish
				&& tabs.get().getFragmentManager().findFragmentById(R.id.ly_content).getView() != null);
		// The wait above confirmed ly_content holds FragPublish with its view created, so this
		// lookup returns that page.
		View page = tabs.get().getFragmentManager().findFragmentById(R.id.ly_content).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_step3).getVisibility());
		assertEquals("搬家", ((EditText) page.findViewById(R.id.txt_keyword)).getText().toString());
		assertEquals("周末可以帮忙搬家", ((EditText) page.findViewById(R.id.txt_des)).getText().toString());

		// The same intent opens the history ad again, this time to delete it, after which only the
		// 维修 ad may remain.
		AcAdsHisDetail again = start(AcAdsHisDetail.class, open);
		waitForText(again.getWindow().getDecorView(), R.id.tv_des, "周末可以帮忙搬家");
		again.findViewById(R.id.tv_withdraw).performClick();
		((DialogYN) ShadowDialog.getLatestDialog()).btn_yes.performClick();
		waitForToast("删除成功");
		assertTrue(again.isFinishing());
		List<AdsVO> left = myAds();
		assertEquals(1, left.size());
		assertEquals("维修", left.get(0).getKeyword());
	}

	// my hp — tv_search lists the tickets; claiming one adds its hp.
	@Test
	public void myHpListsAndClaimsTickets() {
		newUser(); // registering leaves a 10 hp ticket
		AcMyHp screen = start(AcMyHp.class);
		View page = screen.getWindow().getDecorView();
		// Registration leaves hp at 10 before any ticket is claimed; claiming the 10 hp ticket
		// gives 20.
		assertEquals("体力10点", text(page, R.id.tv_hp));
		screen.findViewById(R.id.tv_search).performClick();
		ListView list = screen.findViewById(R.id.lv_main);
		View ticket = row(list, 0);
		assertEquals("新用户体力券", text(ticket, R.id.tv_title));
		ticket.findViewById(R.id.tv_getticket).performClick();
		waitForText(page, R.id.tv_hp, "体力20点");
		// The row's button text changes separately from the hp line, so it gets its own wait;
		// getChildAt(0) is the first visible row.
		waitUntil(() -> list.getChildCount() > 0 && "已领取".equals(text(list.getChildAt(0), R.id.tv_getticket)));
		reloadUser();
		assertEquals(20, Constants.userVO.getHp());
	}

	// a ticket already claimed — the second claim shows the server's error and adds nothing.
	@Test
	public void aClaimedTicketCannotBeClaimedAgain() {
		newUser();
		AcMyHp screen = start(AcMyHp.class);
		screen.findViewById(R.id.tv_search).performClick();
		View ticket = row(screen.findViewById(R.id.lv_main), 0);
		// The ticket is read from the button's tag and claimed directly over HTTP first, so the
		// screen's click meets an already claimed ticket; hp stays at the 20 from the direct
		// claim.
		HTTPRequestHelper.receiveTicket(((TicketVO) ticket.findViewById(R.id.tv_getticket).getTag()).getTicketId()); // claimed elsewhere
		ticket.findViewById(R.id.tv_getticket).performClick();
		waitForToast("该火票已领取");
		reloadUser();
		assertEquals(20, Constants.userVO.getHp());
	}

	// buying hp — unpaid ends with no hp; paid (the stand-in set by the test) adds the product's hp.
	@Test
	public void buyingHpAddsHpOnlyWhenPaid() {
		newUser();
		AcBuyHp screen = start(AcBuyHp.class);
		View page = screen.getWindow().getDecorView();
		ListView list = screen.findViewById(R.id.lv_main);
		// Row 0 is the 10 hp product; the first click runs with payment unpaid, as resetApp leaves
		// it, so hp stays 10.
		assertEquals("10点体力", text(row(list, 0), R.id.tv_hp));
		row(list, 0).findViewById(R.id.rl_price).performClick();
		waitForToast("支付未完成");
		reloadUser();
		assertEquals(10, Constants.userVO.getHp());

		// From here payment succeeds, and the same product's 10 hp brings the total to 20.
		payment.PaymentStandIn.setPaidForTest(true);
		row(list, 0).findViewById(R.id.rl_price).performClick();
		waitForToast("购买成功");
		waitForText(page, R.id.tv_hp, "体力20点");
		reloadUser();
		assertEquals(20, Constants.userVO.getHp());
	}

	// my trades — the list shows the user's trades and reading it marks them read.
	@Test
	public void myTradesListAndMarkRead() {
		String me = newUser();
		publish("搬家", "周末可以帮忙搬家");
		calledAndLiked(me);
		// The one trade from calledAndLiked is unread before the screen opens; showing the list
		// must clear it.
		assertEquals(1, unread("unreadTrade"));
		AcMyTrade screen = start(AcMyTrade.class);
		ListView list = screen.findViewById(R.id.lv_main);
		assertEquals("搬家", text(row(list, 0), R.id.tv_keyword));
		assertEquals(1, list.getAdapter().getCount());
		waitUntil(() -> unread("unreadTrade") == 0);
	}

	// a screen left while its load runs closes the load's progress dialog; the history detail loads again on return.
	@Test
	public void leavingWhileLoadingClosesTheDialogAndTheDetailLoadsOnReturn() throws Exception {
		newUser();
		publish("搬家", "周末可以帮忙搬家");
		Intent open = new Intent().putExtra("vo", myAds().get(0));
		// Saved so finally can restore the real URLs even if an assert fails; tests after this one
		// would otherwise send these requests to a closed port.
		String trades = Constants.URL_VIEW_MY_TRADE, history = Constants.URL_GET_HIS;
		ActivityController<AcAdsHisDetail> detail;
		// Port 0 lets the system pick a free port; connections queue there but are never answered,
		// so both loads stay pending.
		try (ServerSocket silent = new ServerSocket(0)) { // takes the requests and never answers
			Constants.URL_VIEW_MY_TRADE = Constants.URL_GET_HIS = "http://127.0.0.1:" + silent.getLocalPort() + "/";
			stopClosesProgress(Robolectric.buildActivity(AcMyTrade.class).setup());
			stopClosesProgress(detail = Robolectric.buildActivity(AcAdsHisDetail.class, open).setup());
		} finally {
			Constants.URL_VIEW_MY_TRADE = trades;
			Constants.URL_GET_HIS = history;
		}
		// Returning after the URLs are restored must start the load again; the description
		// appearing proves the stopped screen did not stay empty.
		detail.restart().start().resume();
		waitForText(detail.get().getWindow().getDecorView(), R.id.tv_des, "周末可以帮忙搬家");
	}
}
