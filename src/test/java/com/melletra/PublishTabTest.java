/*
 * Drives the publish tab for a freshly registered user and checks the hp cost label, the list of
 * validity periods, the step panels, the field checks, the top-up question when hp runs short, and
 * the edit flags that other screens leave behind. Each test registers a user through
 * UserPagesTestBase, starts AcBottomTabPhone and switches to the publish fragment. It then waits
 * on view text, because the page fills in from server replies on other threads. Results are
 * confirmed against the server by reloading the user and reading back their ads, not only from the
 * screen.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcBuyHp;
import com.melletra.phone.fragment.FragMain;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.Constants;
import com.melletra.view.DialogPublishOK;
import com.melletra.view.DialogYN;
import com.melletra.vo.AdsVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishTabTest extends UserPagesTestBase {

	/**
	 * Builds the expected cost line from the same string resource the page uses, so a check
	 * compares the whole formatted text; cost(page, "10", "2") is the text for a user holding 10
	 * hp whose chosen period costs 2.
	 */
	private static String cost(View page, String hp, String cost) {
		return page.getContext().getString(R.string.label_hp_cost1, hp, cost);
	}

	/**
	 * Returns the i-th period button, taken as a child of ll_validdate in list order: index 1 is
	 * 3天 and index 3 is 30天 in these tests.
	 */
	private static View period(View page, int i) {
		return ((LinearLayout) page.findViewById(R.id.ll_validdate)).getChildAt(i);
	}

	/**
	 * Joins every period label with single spaces and trims the last one, so a page that added its
	 * periods twice would read as eight labels and fail the equality checks.
	 */
	private static String periods(View page) {
		LinearLayout days = page.findViewById(R.id.ll_validdate);
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < days.getChildCount(); i++) {
			all.append(((TextView) days.getChildAt(i)).getText()).append(' ');
		}
		return all.toString().trim();
	}

	// publish — periods listed once (also after reloads), hp cost, step 3, keyword and text, success, hp taken, ad live.
	@Test
	public void publishesAnAdForAPeriodsHp() {
		newUser();
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		View page = tab(tabs, R.id.ll_tab3, FragPublish.class).getView();
		// The cost label showing 2 of 10 hp is the sign that the periods have loaded and the first
		// one is chosen.
		waitForText(page, R.id.tv_cost_hp, cost(page, "10", "2"));
		assertEquals("1天 3天 7天 30天", periods(page));

		// another period, then a reload on revisiting the tab: the first is chosen again, each period still once
		period(page, 1).performClick();
		assertEquals(cost(page, "10", "5"), text(page, R.id.tv_cost_hp));
		// Setting refreshPublis makes the next visit to the tab reload the page, and that reload
		// resets the choice to the first period.
		AcBottomTabPhone.refreshPublis = true;
		tab(tabs, R.id.ll_tab1, FragMain.class);
		tab(tabs, R.id.ll_tab3, FragPublish.class);
		waitForText(page, R.id.tv_cost_hp, cost(page, "10", "2"));
		assertEquals("1天 3天 7天 30天", periods(page));

		period(page, 1).performClick();
		assertEquals("3天", text(page, R.id.tv_left_days));
		// With 5 of 10 hp needed, the next tap moves on to the step 3 panel that holds the keyword
		// and text fields.
		page.findViewById(R.id.tv_next1).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_step3).getVisibility());
		((EditText) page.findViewById(R.id.txt_keyword)).setText("搬家");
		((EditText) page.findViewById(R.id.txt_des)).setText("周末可以帮忙搬家");
		page.findViewById(R.id.ll_publish).performClick();

		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogPublishOK);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals(tabs.getString(R.string.label_hp_cost2, "5"), text(ok.getWindow().getDecorView(), R.id.tv_hp));
		// The user is fetched again so that hp and the publish-expired flag come from the server:
		// 10 hp less 5 for 3天 leaves 5.
		reloadUser();
		assertEquals(5, Constants.userVO.getHp());
		assertFalse(Constants.userVO.isPulishExp());
		// The user's first ad must be the one just published, live and carrying the typed keyword
		// and text.
		AdsVO live = myAds().get(0);
		assertFalse(live.isExpireFlag());
		assertEquals("搬家", live.getKeyword());
		assertEquals("周末可以帮忙搬家", live.getDes());
	}

	// publish field checks — no period, empty keyword, empty text.
	@Test
	public void publishNeedsAPeriodAKeywordAndAText() {
		newUser();
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		FragPublish publish = tab(tabs, R.id.ll_tab3, FragPublish.class);
		View page = publish.getView();
		LinearLayout days = page.findViewById(R.id.ll_validdate);
		waitForText(page, R.id.tv_cost_hp, cost(page, "10", "2"));
		// The period list is shared static state, so it is emptied only inside try, and launch()
		// in finally fetches it again even if an assertion fails; later tests therefore still see
		// periods.
		try {
			Constants.VALID_DATE_LIST.clear(); // as a launch reply without periods leaves it
			publish.refreshPage();
			// refreshPage rebuilds the buttons from the emptied list; waiting for zero children
			// makes sure the next tap finds no period.
			waitUntil(() -> days.getChildCount() == 0);
			page.findViewById(R.id.tv_next1).performClick();
			assertEquals(tabs.getString(R.string.error_empty, tabs.getString(R.string.label_valid_period)), ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, page.findViewById(R.id.ll_step3).getVisibility());
		} finally {
			launch();
		}
		// Once launch() has refilled the list, the four buttons return and a period is chosen
		// again, so the tap reaches step 3 and the keyword and text checks can run.
		publish.refreshPage();
		waitUntil(() -> days.getChildCount() == 4);
		page.findViewById(R.id.tv_next1).performClick();
		page.findViewById(R.id.ll_publish).performClick();
		assertEquals(tabs.getString(R.string.error_empty, tabs.getString(R.string.label_keyword)), ShadowToast.getTextOfLatestToast());
		((EditText) page.findViewById(R.id.txt_keyword)).setText("维修");
		page.findViewById(R.id.ll_publish).performClick();
		assertEquals(tabs.getString(R.string.error_empty, tabs.getString(R.string.label_des)), ShadowToast.getTextOfLatestToast());
		// None of the rejected taps may have reached the server.
		assertTrue(myAds().isEmpty());
	}

	// too little hp to publish — the top-up question, whose yes opens buying hp.
	@Test
	public void tooLittleHpOffersATopUp() {
		newUser();
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		View page = tab(tabs, R.id.ll_tab3, FragPublish.class).getView();
		waitForText(page, R.id.tv_cost_hp, cost(page, "10", "2"));
		period(page, 3).performClick(); // 30天 costs 30
		page.findViewById(R.id.tv_next1).performClick();

		// Asking 30 hp of a user who holds 10 shows a DialogYN in place of step 3; the test reads
		// its fields directly.
		DialogYN topUp = (DialogYN) ShadowDialog.getLatestDialog();
		assertEquals(tabs.getString(R.string.error_lack_hp), topUp.title_exit.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.ll_step3).getVisibility());
		topUp.btn_yes.performClick();
		// Yes must start AcBuyHp and close the question.
		assertEquals(AcBuyHp.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertFalse(topUp.isShowing());
	}

	// an edit asked for with no ad to edit (a history reply that held none, or the ad gone by the load) opens the page
	// without a crash: the period choice for the history edit, the empty editor for the other.
	@Test
	public void anEditWithNoAdToEditStillOpensThePage() {
		newUser();
		FragPublish.isClickEditAds = FragPublish.isEditFromHistory = true; // as AcAdsHisDetail's edit leaves them
		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		View page = shown(tabs, FragPublish.class).getView(); // the tabs open on the publish tab
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_step1).getVisibility());
		assertEquals("1天 3天 7天 30天", periods(page));
		// isClickEditAds reads false once the page has handled the request, even though no ad was
		// found.
		assertFalse(FragPublish.isClickEditAds);

		FragPublish.isClickEditAds = true; // as AcMyPublish's edit leaves it
		tab(tabs, R.id.ll_tab1, FragMain.class);
		tab(tabs, R.id.ll_tab3, FragPublish.class);
		// The flag drops when the reload handles the edit, so waiting for it marks the point where
		// the step and keyword can be checked.
		waitUntil(() -> !FragPublish.isClickEditAds);
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_step3).getVisibility());
		assertEquals("", text(page, R.id.txt_keyword));
	}
}
