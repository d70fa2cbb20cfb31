/*
 * Shows one entry from the ad history and lets its owner edit or delete it. onCreate takes the
 * AdsVO passed under the "vo" extra, binds the views, then starts getData. getData reloads the
 * full record by its history id on a background task and fills the views through updateUI. Editing
 * hands the record to FragPublish through its static fields and closes with result 2; deleting
 * asks for confirmation, then withdraw removes the entry and closes with result 1. Both network
 * tasks answer a re-login error code by opening AcLogin, and any other failure with a toast.
 */
package com.melletra.phone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.LogUtil;
import com.melletra.view.DialogYN;
import com.melletra.vo.AdsVO;

import java.util.Map;
import java.util.concurrent.Executors;

public class AcAdsHisDetail extends BaseActivity {
	/**
	 * Starts as the object from the launching intent; getData replaces it with the server copy
	 * while keeping its history id, and edit and delete both act on whatever it holds at that
	 * moment.
	 */
	private AdsVO adsVO;

	private LinearLayout ll_call;

	private TextView tv_submiter, tv_type, tv_keyword, tv_like, tv_des,
			label_title;

	/**
	 * Kept so a repeated load or delete can cancel the previous run, and so onStop and onRestart
	 * can check the state of the load.
	 */
	private AsyncTask<Void, Void, String> getDataTask, withdrawTask;

	private RelativeLayout rl_keyword, rl_edit;
	private TextView tv_edit, tv_withdraw, tv_des_label;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ads_detail);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null && bundle.getSerializable("vo") != null) {
			adsVO = (AdsVO) bundle.getSerializable("vo");
		}
		// initWidget must run before getData and the lines below, since they use the views it
		// looks up; getData reads adsVO, so the extras are read first.
		initWidget();
		getData();

		rl_keyword.setVisibility(View.VISIBLE);
		
		tv_des_label.setVisibility(View.VISIBLE);
		tv_edit.setOnClickListener(this);
		tv_withdraw.setOnClickListener(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		label_title = (TextView) findViewById(R.id.label_title);

		tv_submiter = (TextView) findViewById(R.id.tv_submiter);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_keyword = (TextView) findViewById(R.id.tv_keyword);
		tv_like = (TextView) findViewById(R.id.tv_like);
		tv_des = (TextView) findViewById(R.id.tv_des);

		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		tv_des_label = (TextView) findViewById(R.id.tv_des_label);

		rl_keyword = (RelativeLayout) findViewById(R.id.rl_keyword);

		// The call row of the detail layout is disabled and hidden here, while the edit bar below
		// is made visible.
		ll_call.setEnabled(false);
		ll_call.setVisibility(View.GONE);
		label_title.setText("详情页");

		rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
		rl_edit.setVisibility(View.VISIBLE);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_withdraw = (TextView) findViewById(R.id.tv_withdraw);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_edit:
			// These static fields are the hand-off to the publish tab: AcBottomTabPhone.onResume
			// sees isClickEditAds, switches to that tab, and FragPublish.editPage is called there.
			// Result code 2 marks an edit, while a delete ends with result 1.
			FragPublish.isClickEditAds = true;
			FragPublish.isEditFromHistory = true;
			FragPublish.activeAdsVO = adsVO;
			setResult(2);
			finish();
			break;
		case R.id.tv_withdraw:
			final DialogYN dialogYn = new DialogYN(context);
			dialogYn.title_exit.setText("你确定要删除该信息吗？");
			dialogYn.btn_yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the request starts; the yes button is the only
					// caller of withdraw in this class.
					dialogYn.dismiss();
					withdraw();
				}
			});
			dialogYn.show();
			break;
		default:
			break;
		}
	}

	private void withdraw() {
		// Without a login the delete is not sent and the login screen opens instead, so the user
		// has to tap delete again afterwards.
		if (!Constants.isLogin) {
			Intent intent = new Intent();
			intent.setClass(context, AcLogin.class);
			context.startActivity(intent);
		} else {
			// A delete still pending is cancelled before a new one starts, so an older run cannot
			// report after the new one.
			if (withdrawTask != null && !withdrawTask.isCancelled()) {
				withdrawTask.cancel(true);
				withdrawTask = null;
			}

			withdrawTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(Void... arg0) {
					// The history id is sent as a string. The user info is then fetched and parsed
					// on the same background thread before the delete response is returned, so
					// onPostExecute runs only after both requests.
					String response = HTTPRequestHelper.deleteAdsHis(adsVO
							.getHistoryId() + "");

					// refresh the user info after deleting
					String responseUserInfo = HTTPRequestHelper
							.getUserInfo(Constants.userVO.getGuid());
					HTTPResponseParser.parseUserInfoResponse(responseUserInfo);
					LogUtil.e(TAG, "Constants.userVO.getHp:"
							+ Constants.userVO.getHp());

					return response;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					Map<String, Object> map = HTTPResponseParser
							.parseCommonResponse(result);
					// A null map counts as a network failure; otherwise state picks between
					// success and the error branches, and only success finishes the screen.
					if (null != map) {
						Boolean state = (Boolean) map.get("state");
						String error = (String) map.get("error");
						Integer errcode = (Integer) map.get("errcode");

						if (state) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_LONG)
									.show();
							setResult(1);
							finish();
						} else {
							if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
								Intent intent = new Intent();
								intent.setClass(context, AcLogin.class);
								context.startActivity(intent);
							} else {
								Toast.makeText(context, error,
										Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Toast.makeText(context, R.string.error_network_issue,
								Toast.LENGTH_LONG).show();
					}
				}
			};
			// Each call builds a new cached thread pool to run the task, instead of using the
			// default serial executor.
			withdrawTask.executeOnExecutor(Executors.newCachedThreadPool(),
					null, null, null);
		}
	}

	private void updateUI() {
		if (adsVO != null) {
			tv_submiter.setText(adsVO.getNickName());

			// 为label设置不同的字体颜色
			tv_type.setText(adsVO.getTypeStr());

			tv_keyword.setText(adsVO.getKeyword());
			tv_like.setText(adsVO.getGotLikeCount() + "");
			tv_des.setText(adsVO.getDes());

			// Types B and S both get red1 text; any other type, including null, gets bg_yellow1.
			if ("B".equalsIgnoreCase(adsVO.getType())) {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.red1));
			} else if ("S".equalsIgnoreCase(adsVO.getType())) {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.red1));
			} else {
				tv_type.setTextColor(context.getResources().getColor(
						R.color.bg_yellow1));
			}
		}
	}

	private void getData() {
		if (getDataTask != null && !getDataTask.isCancelled()) {
			getDataTask.cancel(true);
			getDataTask = null;
		}

		getDataTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The dialog is closed in onPostExecute or, when the task is cancelled, in onStop.
				CommonUtils.showProgressDialog(context, "");

			}

			@Override
			protected String doInBackground(Void... arg0) {
				return HTTPRequestHelper.getAdsByHisId(adsVO
						.getHistoryId());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser
						.parseAdHisResponse(result);
				if (null != map) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					// The history id is saved before adsVO is replaced by the parsed record and is
					// then written back onto it, so a later withdraw still deletes the same entry.
					// If the response holds no "ad", adsVO becomes null and updateUI leaves the
					// views unchanged.
					int historyId = adsVO.getHistoryId();
					if (state) {
						adsVO = (AdsVO) map.get("ad");
						if (adsVO != null) {
							adsVO.setHistoryId(historyId);
						}
						updateUI();
					} else {
						if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
							Intent intent = new Intent();
							intent.setClass(context, AcLogin.class);
							context.startActivity(intent);
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG)
									.show();
						}
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue,
							Toast.LENGTH_LONG).show();
				}
			}
		};
		getDataTask.executeOnExecutor(Executors.newCachedThreadPool(), null,
				null, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the load task is cancelled on stop. A delete in progress keeps running. A load cut
		// short skips onPostExecute, so its progress dialog is closed here and onRestart loads again.
		if (null != getDataTask && getDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			getDataTask.cancel(true);
			CommonUtils.cancelProgressDialog();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a load that onStop cut short is repeated; a load that finished is not fetched again
		// when the screen returns.
		if (getDataTask.isCancelled()) {
			getData();
		}
	}

}
