/*
 * Hosts the four bottom tabs, each backed by a fragment that is created the first time it is
 * selected and afterwards hidden and shown rather than rebuilt. Every tab press, as well as
 * goHome, goNear and goPublish, goes through onClick, which in one transaction hides all
 * fragments, resets the tab styles, highlights the chosen tab and adds or shows its fragment,
 * refreshing it when reused. Static fields link it to other screens: acBottomTabPhone exposes the
 * running instance, refreshPublis asks the publish tab to reload, and FragPublish.isClickEditAds
 * makes onResume open that tab for editing.
 */
package com.melletra.phone;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.phone.fragment.FragMain;
import com.melletra.phone.fragment.FragMe;
import com.melletra.phone.fragment.FragNear;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.LogUtil;
import com.melletra.view.DialogFinishCall;

public class AcBottomTabPhone extends BaseActivity {
	private static String TAG = AcBottomTabPhone.class.getSimpleName();
	/**
	 * Set in onCreate to the newest instance, so other classes can reach goHome and the other tab
	 * methods.
	 */
	public static AcBottomTabPhone acBottomTabPhone;
	/**
	 * When true, the next reuse of the publish tab calls refreshPage, and the flag is cleared
	 * right after.
	 */
	public static boolean refreshPublis = false;
	private TextView txt_topbar, txt_tab1, txt_tab2, txt_tab3, txt_tab4;
	private ImageView iv_tab1, iv_tab2, iv_tab3, iv_tab4;
	private LinearLayout ll_tab1, ll_tab2, ll_tab3, ll_tab4;

	private FrameLayout ly_content;

	private FragmentManager fManager;
	private FragMain fg1;
	private FragNear fg2;
	private FragPublish fg3;
	private FragMe fg4;
	/**
	 * True from onCreate until the first press of tab two; while it is set, creating FragMain also
	 * creates a FragNear that is added with no container.
	 */
	private boolean appStart = false;

	/**
	 * Read by resumeCallback: when call_click is true, the finish-call dialog is built with
	 * tradeId.
	 */
	public boolean call_click = false;
	public int tradeId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tabs build their fragments anew below, so none are restored from saved state.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main2_tab);
		acBottomTabPhone = this;
		fManager = getFragmentManager();
		bindViews();
		appStart = true;
		// performClick runs onClick at once, so the home tab is styled and its fragment
		// transaction committed before onCreate returns.
		ll_tab1.performClick();
	}

	private void bindViews() {
		txt_topbar = (TextView) findViewById(R.id.txt_topbar);

		ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
		ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
		ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);
		ll_tab4 = (LinearLayout) findViewById(R.id.ll_tab4);

		txt_tab1 = (TextView) findViewById(R.id.txt_tab1);
		txt_tab2 = (TextView) findViewById(R.id.txt_tab2);
		txt_tab3 = (TextView) findViewById(R.id.txt_tab3);
		txt_tab4 = (TextView) findViewById(R.id.txt_tab4);

		iv_tab1 = (ImageView) findViewById(R.id.iv_tab1);
		iv_tab2 = (ImageView) findViewById(R.id.iv_tab2);
		iv_tab3 = (ImageView) findViewById(R.id.iv_tab3);
		iv_tab4 = (ImageView) findViewById(R.id.iv_tab4);

		ly_content = (FrameLayout) findViewById(R.id.ly_content);
		ll_tab1.setOnClickListener(this);
		ll_tab2.setOnClickListener(this);
		ll_tab3.setOnClickListener(this);
		ll_tab4.setOnClickListener(this);
	}

	/**
	 * Puts all four tabs back to gray text and normal icons; each branch of onClick then styles
	 * only the chosen tab.
	 */
	private void setSelected() {
		txt_tab1.setSelected(false);
		txt_tab2.setSelected(false);
		txt_tab3.setSelected(false);
		txt_tab4.setSelected(false);
		
		txt_tab1.setTextColor(getResources().getColor(R.color.gray3));
		txt_tab2.setTextColor(getResources().getColor(R.color.gray3));
		txt_tab3.setTextColor(getResources().getColor(R.color.gray3));
		txt_tab4.setTextColor(getResources().getColor(R.color.gray3));
		
		iv_tab1.setImageResource(R.drawable.icon_main_normal);
		iv_tab2.setImageResource(R.drawable.icon_near_normal);
		iv_tab3.setImageResource(R.drawable.icon_publish_normal);	
		iv_tab4.setImageResource(R.drawable.icon_me_normal);
	}

	/**
	 * 
	 * 隐藏所有的Fragment
	 */
	private void hideAllFragment(FragmentTransaction fragmentTransaction) {
		// Only fragments that were already created are hidden; a null one has not been opened yet.
		if (fg1 != null) {
			fragmentTransaction.hide(fg1);
		}
		if (fg2 != null) {
			fragmentTransaction.hide(fg2);
		}
		if (fg3 != null) {
			fragmentTransaction.hide(fg3);
		}
		if (fg4 != null) {
			fragmentTransaction.hide(fg4);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// One transaction per press: everything is hidden first and the commit comes at the end,
		// so only the chosen fragment is left shown. An id other than the four tabs matches no
		// case and leaves every fragment hidden.
		FragmentTransaction fTransaction = fManager.beginTransaction();
		hideAllFragment(fTransaction);
		Bundle bundle = new Bundle();

		switch (view.getId()) {
		case R.id.ll_tab1: // 第一个页面
			setSelected();
			txt_tab1.setTextColor(getResources().getColor(R.color.red1));
			iv_tab1.setImageResource(R.drawable.icon_main_pressed);
			txt_tab1.setSelected(true);
			if (fg1 == null) {
				fg1 = new FragMain();
				bundle.putString("KEY", "第一个Fragment");
				fg1.setArguments(bundle);

				fTransaction.add(R.id.ly_content, fg1);

				// On first start FragNear is created here as well, added without a container view,
				// so it has no place in the layout.
				if (appStart) {
					fg2 = new FragNear();
					bundle.putString("KEY", "第二个Fragment");
					fg2.setArguments(bundle);
					fTransaction.add(fg2, null);
				}
			} else {
				fTransaction.show(fg1);
				fg1.refreshPage();
			}
			break;

		case R.id.ll_tab2:// 第二个页面

			// The FragNear made at start is removed and dropped, so the first visit to this tab
			// always builds a new one inside ly_content.
			if (appStart) {
				fTransaction.remove(fg2);
				fg2 = null;
				appStart = false;
			}

			setSelected();
			txt_tab2.setTextColor(getResources().getColor(R.color.red1));
			iv_tab2.setImageResource(R.drawable.icon_near_pressed);
			txt_tab2.setSelected(true);
			if (fg2 == null) {
				fg2 = new FragNear();
				bundle.putString("KEY", "第二个Fragment");
				fg2.setArguments(bundle);
				fTransaction.add(R.id.ly_content, fg2);
			} else {
				fg2.refreshPage();
				fTransaction.show(fg2);
			}
			break;

		case R.id.ll_tab3:// 第三个页面
			setSelected();
			txt_tab3.setTextColor(getResources().getColor(R.color.red1));
			iv_tab3.setImageResource(R.drawable.icon_publish_pressed);
			txt_tab3.setSelected(true);
			if (fg3 == null) {
				fg3 = new FragPublish();
				fg3.setArguments(bundle);
				fTransaction.add(R.id.ly_content, fg3);
			} else {
				fTransaction.show(fg3);
				fg3.refreshMyHp();

				// An edit requested from the ad history takes precedence over refreshPublis, and
				// refreshMyHp runs in both cases.
				if (FragPublish.isClickEditAds) {
					fg3.editPage();
				} else {
					if (refreshPublis) {
						fg3.refreshPage();
						refreshPublis = false;
					}
				}
			}
			break;

		case R.id.ll_tab4:// 第4个页面
			setSelected();
			txt_tab4.setTextColor(getResources().getColor(R.color.red1));
			iv_tab4.setImageResource(R.drawable.icon_me_pressed);
			txt_tab4.setSelected(true);
			if (fg4 == null) {
				fg4 = new FragMe();
				bundle.putString("KEY", "第4个Fragment");
				fg4.setArguments(bundle);
				fTransaction.add(R.id.ly_content, fg4);
			} else {
				fTransaction.show(fg4);
				fg4.refreshPage();
			}
			break;
		}
		fTransaction.commit();
	}

	@Override
	protected void onResume() {
		LogUtil.e("vv", "onResume");
		super.onResume();

		// AcAdsHisDetail sets this flag before closing when edit is chosen, so coming back here
		// switches to the publish tab, whose branch in onClick calls editPage.
		if (FragPublish.isClickEditAds) {
			ll_tab3.performClick();
		} 
		resumeCallback();
	}
	
	@Override
	protected void onPause() {
		LogUtil.e("vv", "onPause");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		LogUtil.e("vv", "onDestroy");
		super.onDestroy();
	}

	/**
	 * Going through performClick keeps the styling and the fragment switch identical to a tap by
	 * the user.
	 */
	public void goHome() {
		ll_tab1.performClick();
	}

	public void goNear() {
		ll_tab2.performClick();
	}

	public void goPublish() {
		ll_tab3.performClick();
	}

	public void resumeCallback() {
		// The dialog appears only while the near fragment exists and is not hidden, call_click is
		// set, and no earlier dialog is still showing, so repeated resumes do not stack dialogs.
		if (null != fg2 && !fg2.isHidden()) {
			if(call_click){
				if(null == dialogFinishCall || !dialogFinishCall.isShowing()){
					dialogFinishCall = new DialogFinishCall(context, tradeId);
					dialogFinishCall.show();
				}
			}
			
		}
	}
	
	/**
	 * The last dialog built by resumeCallback, kept so that a dialog already showing is not opened
	 * a second time.
	 */
	DialogFinishCall dialogFinishCall;
}
