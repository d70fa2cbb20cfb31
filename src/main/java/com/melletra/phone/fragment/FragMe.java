/*
 * Me tab that draws the shared Constants.userVO through updateUI. The user can rename, toggle free
 * and busy, collect award hp, open settings or open one of their own pages. Every network action
 * runs as an AsyncTask kept in its own field, and starting one cancels the running task of the
 * same kind. Replies come back as HTTPResponseParser maps. On success the code either writes the
 * change into Constants.userVO and redraws, or reloads the whole user through
 * AsyncTaskHelper.getUserInfo and then redraws. refreshPage is the full reload: the user first,
 * then the unread badges, because getUnreadStatus is called only from its success callback.
 */
package com.melletra.phone.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.adapter.MyPageAdapter;
import com.melletra.phone.AcLogin;
import com.melletra.phone.AcMyHp;
import com.melletra.phone.AcMyMsg;
import com.melletra.phone.AcMyPublish;
import com.melletra.phone.AcMyTrade;
import com.melletra.phone.AcSetting;
import com.melletra.utils.AsyncTaskHelper;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.view.DialogChangeName;
import com.melletra.vo.MenuVO;

import java.util.Map;
import java.util.concurrent.Executors;

/**
 * "Me" tab: nickname and phone, free/busy switch, hp to receive, and the menu of one's own pages
 * with unread badges.
 */
public class FragMe extends Fragment {

	/**
	 * Arguments key. onCreateView calls getArguments(), so the fragment must be created with an
	 * arguments Bundle or that call throws NullPointerException.
	 */
	public static final String KEY = "KEY";
	private static String TAG = FragMe.class.getSimpleName();
	private Activity mContext;

	private LinearLayout ll_profile;
	private LinearLayout ll_status;
	private TextView tv_nickname;
	private TextView tv_phone;
	private TextView tv_status;
	private TextView tv_tip;
	private ImageView iv_status;
	private ImageView iv_setting;
	private ListView lv_main;

	/**
	 * Created in onCreateView. Its MenuVO list supplies both the menu rows and the objects
	 * getUnreadStatus writes the badge counts into.
	 */
	MyPageAdapter myPageAdapter;

	/**
	 * There is one field per request kind and each method cancels only its own kind. A rename and
	 * a state change can therefore still run at the same time.
	 */
	private AsyncTask changeNameTask;
	private AsyncTask changeStateTask;
	private AsyncTask awardHpTask;
	private AsyncTask unreadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments().getString(KEY);
		View view = inflater.inflate(R.layout.fg_me, container, false);

		ll_profile = (LinearLayout) view.findViewById(R.id.ll_profile);
		ll_status = (LinearLayout) view.findViewById(R.id.ll_status);
		tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
		tv_phone = (TextView) view.findViewById(R.id.tv_phone);
		tv_status = (TextView) view.findViewById(R.id.tv_status);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		iv_status = (ImageView) view.findViewById(R.id.iv_status);
		iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
		lv_main = (ListView) view.findViewById(R.id.lv_main);

		// The adapter is set before any click or badge update can reach it, since both read
		// myPageAdapter.
		myPageAdapter = new MyPageAdapter(mContext);
		lv_main.setAdapter(myPageAdapter);
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuVO menuVO = (MenuVO) myPageAdapter.getItem(position);
				Intent intent = new Intent();
				// Menu ids are matched by value. getUnreadStatus places badges using the same 100
				// and 400, so renumbering a menu means changing both places. Any other id returns
				// without opening anything.
				switch (menuVO.getMenuId()) {
				case 100:
					intent.setClass(mContext, AcMyMsg.class);
					break;
				case 200:
					intent.setClass(mContext, AcMyPublish.class);
					break;
				case 300:
					intent.setClass(mContext, AcMyHp.class);
					break;
				case 400:
					intent.setClass(mContext, AcMyTrade.class);
					break;
				default:
					return;
				}
				startActivity(intent);
			}
		});

		ll_profile.setOnClickListener(onClickListener);
		ll_status.setOnClickListener(onClickListener);
		iv_setting.setOnClickListener(onClickListener);
		tv_tip.setOnClickListener(onClickListener);

		// updateUI first draws whatever Constants.userVO already holds, so the screen is filled at
		// once. refreshPage then reloads the user and redraws when the reply arrives.
		updateUI();
		refreshPage();
		return view;
	}

	/**
	 * One listener is shared by the profile row, status row, settings icon and tip, and it picks
	 * the action by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_profile:
				DialogChangeName dialogChangeName = new DialogChangeName(mContext);
				dialogChangeName.setOnClickListenerImpl(new DialogChangeName.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog hands back the entered name as the tag of the clicked view,
						// and that string is sent to the server as it is.
						changeName((String) v.getTag());
					}
				});
				dialogChangeName.show();
				break;
			case R.id.ll_status:
				// busy goes to free, anything else to busy
				if (String.valueOf(Constants.USER_BUSY).equals(Constants.userVO.getState())) {
					// The local state is not touched here. changeUserState writes it only once the
					// server accepts.
					changeUserState(String.valueOf(Constants.USER_FREE));
				} else {
					changeUserState(String.valueOf(Constants.USER_BUSY));
				}
				break;
			case R.id.iv_setting:
				Intent intent = new Intent();
				intent.setClass(mContext, AcSetting.class);
				startActivity(intent);
				break;
			case R.id.tv_tip:
				getAwardHp();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the user held in Constants.userVO.
	 */
	private void updateUI() {
		String nickName = Constants.userVO.getNickName();
		// A null or empty nickname shows a prompt text in place of the name.
		if (TextUtils.isEmpty(nickName)) {
			tv_nickname.setText("设置昵称");
		} else {
			tv_nickname.setText(nickName);
		}
		tv_phone.setText(Constants.userVO.getMobile());

		// Only the exact busy value is drawn as busy; any other or null state shows the free text
		// and icon.
		if (String.valueOf(Constants.USER_BUSY).equals(Constants.userVO.getState())) {
			tv_status.setText("忙碌");
			iv_status.setImageResource(R.drawable.icon_busy);
		} else {
			tv_status.setText("空闲");
			iv_status.setImageResource(R.drawable.icon_free);
		}

		// For example, awardHp 5 shows the tip with 5 in it and makes it visible. 0 or less hides
		// it, and a GONE view gets no clicks, so getAwardHp can only be started while hp is
		// waiting.
		if (Constants.userVO.getAwardHp() > 0) {
			tv_tip.setText("您有" + Constants.userVO.getAwardHp() + "点体力可领取，点击领取");
			tv_tip.setVisibility(View.VISIBLE);
		} else {
			tv_tip.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends the new nickname. On success it stores the name in Constants.userVO and the label
	 * directly, without reloading the user.
	 */
	private void changeName(final String nickName) {
		if (changeNameTask != null && !changeNameTask.isCancelled()) {
			changeNameTask.cancel(true);
			changeNameTask = null;
		}

		changeNameTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.updateUserInfo(nickName);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				// Drops the reply once the fragment is detached, as the other tasks here do.
				if (getActivity() == null) {
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
						// The shared user changes only on success, so a failed rename leaves the
						// old name both in userVO and on screen.
						Constants.userVO.setNickName(nickName);
						tv_nickname.setText(nickName);
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(mContext, AcLogin.class);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
	}

	/**
	 * Sends the new state string. On success it stores the string in userVO, and updateUI redraws
	 * both the status text and the icon from it.
	 */
	private void changeUserState(final String userState) {
		if (changeStateTask != null && !changeStateTask.isCancelled()) {
			changeStateTask.cancel(true);
			changeStateTask = null;
		}

		changeStateTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.changeUserState(userState);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				if (getActivity() == null) {
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						// The string sent is the one stored, so the next tap compares against
						// exactly what the server accepted.
						Constants.userVO.setState(userState);
						updateUI();
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(mContext, AcLogin.class);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
	}

	/**
	 * Asks the server to credit the award hp. Only state, error and errcode are read from the
	 * reply, so the new totals come from reloading the user.
	 */
	private void getAwardHp() {
		if (awardHpTask != null && !awardHpTask.isCancelled()) {
			awardHpTask.cancel(true);
			awardHpTask = null;
		}

		awardHpTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getAwardHp();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				if (getActivity() == null) {
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseGetAwardHpResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						Toast.makeText(mContext, "领取成功", Toast.LENGTH_SHORT).show();
						// reload the user so the new hp and the hp left to receive show
						AsyncTaskHelper.getUserInfo(mContext, new AsyncTaskHelper.CallBack() {
							@Override
							public void onSuccess() {
								// Redraws from the reloaded userVO; the tip hides itself once
								// getAwardHp() is no longer above zero.
								updateUI();
							}
						});
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(mContext, AcLogin.class);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
	}

	/**
	 * Fetches the unread counts with no progress dialog, since it runs behind every refresh. It
	 * uses the same cancel-then-start pattern as the other tasks.
	 */
	private void getUnreadStatus() {
		if (unreadTask != null && !unreadTask.isCancelled()) {
			unreadTask.cancel(true);
			unreadTask = null;
		}

		unreadTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getUnReadStatus();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (getActivity() == null) {
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseUnreadStatusResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						// Counts are written into the adapter's own MenuVO objects and the list is
						// then redrawn. For example, unreadMsg 3 and unreadTrade 0 badge row 100
						// with 3 and clear row 400; other rows keep their count.
						for (MenuVO menuVO : myPageAdapter.getDatas()) {
							if (menuVO.getMenuId() == 100) {
								menuVO.setUnreadCount((Integer) map.get("unreadMsg"));
							} else if (menuVO.getMenuId() == 400) {
								menuVO.setUnreadCount((Integer) map.get("unreadTrade"));
							}
						}
						myPageAdapter.notifyDataSetChanged();
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(mContext, AcLogin.class);
							mContext.startActivity(intent);
						} else {
							Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(mContext, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
	}

	/**
	 * Reloads the user, then shows it and the unread badges.
	 */
	public void refreshPage() {
		AsyncTaskHelper.getUserInfo(mContext, new AsyncTaskHelper.CallBack() {
			@Override
			public void onSuccess() {
				// The user reload is asynchronous, and the fragment may be detached by the time it
				// finishes; then nothing is drawn.
				if (getActivity() == null) {
					return;
				}
				updateUI();
				// Badges are fetched only after the user reload succeeds, so a failed reload
				// leaves them as they were.
				getUnreadStatus();
			}
		});
	}
}
