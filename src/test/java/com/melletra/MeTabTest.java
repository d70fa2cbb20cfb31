/*
 * Checks the me tab and the user reload path. A fresh user publishes an ad and is called and liked
 * through UserPagesTestBase helpers, then the tab is read and clicked, each change confirmed on
 * screen and again on the server through reloadUser. The second test shows
 * AsyncTaskHelper.getUserInfo skipping its success callback when the session is rejected.
 */
package com.melletra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melletra.phone.AcAbout;
import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.phone.fragment.FragMe;
import com.melletra.utils.AsyncTaskHelper;
import com.melletra.utils.Constants;
import com.melletra.view.DialogChangeName;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MeTabTest extends UserPagesTestBase {

	// the me tab — unread badges, hp to receive collected, nickname through DialogChangeName, free/busy.
	@Test
	public void meTabShowsBadgesAndChangesTheUser() {
		String me = newUser();
		publish("搬家", "周末可以帮忙搬家"); // hp 10 - 2
		calledAndLiked(me); // a call message, an unread trade and 2 hp to receive

		AcBottomTabPhone tabs = start(AcBottomTabPhone.class);
		View page = tab(tabs, R.id.ll_tab4, FragMe.class).getView();
		ListView menu = page.findViewById(R.id.lv_main);
		waitForText(row(menu, 0), R.id.tv_unread, "2"); // the welcome message and the call message
		// Row 3 counts the one unread trade; row 1 has nothing unread, so its badge is hidden
		// rather than showing 0.
		assertEquals("1", text(row(menu, 3), R.id.tv_unread));
		assertEquals(View.GONE, row(menu, 1).findViewById(R.id.tv_unread).getVisibility());
		assertEquals(me, text(page, R.id.tv_phone));

		View tip = page.findViewById(R.id.tv_tip);
		assertEquals("您有2点体力可领取，点击领取", text(page, R.id.tv_tip));
		tip.performClick();
		waitUntil(() -> tip.getVisibility() == View.GONE);
		reloadUser();
		// 8 hp left after publishing plus the 2 collected gives 10, and awardHp drops to 0.
		assertEquals(10, Constants.userVO.getHp());
		assertEquals(0, Constants.userVO.getAwardHp());

		page.findViewById(R.id.ll_profile).performClick();
		// The profile click must leave DialogChangeName as the latest dialog, or this cast fails.
		DialogChangeName rename = (DialogChangeName) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.tv_nickname)).setText("小明");
		rename.findViewById(R.id.tv_submit).performClick();
		waitForText(page, R.id.tv_nickname, "小明");
		reloadUser();
		assertEquals("小明", Constants.userVO.getNickName());

		assertEquals("空闲", text(page, R.id.tv_status));
		page.findViewById(R.id.ll_status).performClick();
		waitForText(page, R.id.tv_status, "忙碌");
		reloadUser();
		assertEquals(String.valueOf(Constants.USER_BUSY), Constants.userVO.getState());
	}

	// a user reload that fails (the session is gone, errcode 1999) reports no success and sends the user to login.
	@Test
	public void failedUserReloadIsNoSuccess() {
		newUser();
		Constants.PRAGMA_TOKEN = "expired";
		AcAbout screen = start(AcAbout.class);
		// An array element because the lambda cannot assign a local; it stays false unless the
		// callback runs.
		boolean[] success = new boolean[1];
		AsyncTaskHelper.getUserInfo(screen, () -> success[0] = true);
		assertEquals(AcLogin.class.getName(), nextScreen(screen).getComponent().getClassName());
		assertFalse(success[0]);
	}
}
