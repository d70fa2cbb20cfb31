/*
 * Home tab fragment. When its view is created, the search row is wired to AcSearch and getHome
 * starts. getHome fetches the feed on a background thread and parses it with parseHomeResponse. On
 * success, the list becomes listData and backs a new HomeListAdapter; item taps read listData to
 * open AcAdsDetail. A re-login error code opens AcLogin, other errors toast the server text, and a
 * null parse result toasts a network error. refreshPage lets the host repeat the load, and each
 * load cancels the one before it.
 */
package com.melletra.phone.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.adapter.HomeListAdapter;
import com.melletra.phone.AcAdsDetail;
import com.melletra.phone.AcLogin;
import com.melletra.phone.AcSearch;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.vo.AdsVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Home tab: a search entry and the home feed (broadcasts first, then recent ads).
 */
public class FragMain extends Fragment {

	/**
	 * Arguments key. onCreateView calls getArguments(), so the fragment must be created with an
	 * arguments Bundle or that call throws NullPointerException.
	 */
	public static final String KEY = "KEY";
	private static String TAG = FragMain.class.getSimpleName();
	private Activity mContext;

	private LinearLayout ll_search;
	private ListView lv_main;

	private List<AdsVO> listData;
	HomeListAdapter homeListAdapter;
	private AsyncTask getHomeTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The host activity is cached here for the listeners and tasks. Tasks check getActivity()
		// before they touch it.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments().getString(KEY);
		View view = inflater.inflate(R.layout.fg_home, container, false);

		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		lv_main = (ListView) view.findViewById(R.id.lv_main);

		ll_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, AcSearch.class);
				startActivity(intent);
			}
		});

		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listData. listData is only set together with the adapter built
				// from the same list, so rows and data stay in step.
				AdsVO adsVO = listData.get(position);
				// broadcasts have no detail page
				if (!"B".equalsIgnoreCase(adsVO.getType())) {
					Bundle bundle = new Bundle();
					// The whole AdsVO travels under the "vo" key, which is why it is Serializable.
					bundle.putSerializable("vo", adsVO);
					Intent intent = new Intent();
					intent.setClass(mContext, AcAdsDetail.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});

		getHome();
		return view;
	}

	private void getHome() {
		// Cancels any earlier load so two tasks do not race to set the adapter. A task cancelled
		// with cancel(true) gets onCancelled instead of onPostExecute.
		if (getHomeTask != null && !getHomeTask.isCancelled()) {
			getHomeTask.cancel(true);
			getHomeTask = null;
		}

		getHomeTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				// Uses the single shared progress dialog in CommonUtils; showing it closes any
				// dialog already up.
				CommonUtils.showProgressDialog(mContext, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getHome();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is closed before the detach check, so it never stays on screen after
				// the fragment has gone.
				CommonUtils.cancelProgressDialog();
				// getActivity() is null once the fragment is detached; the result is then dropped.
				if (getActivity() == null) {
					return;
				}
				Map<String, Object> map = HTTPResponseParser.parseHomeResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					// "state" is the success flag. On failure, errcode chooses between going to
					// login and toasting the server's error text.
					if (state) {
						List<AdsVO> list = (List<AdsVO>) map.get("list");
						// A null list leaves the current listData and adapter as they were.
						if (list != null) {
							listData = list;
							homeListAdapter = new HomeListAdapter(mContext, listData);
							lv_main.setAdapter(homeListAdapter);
						}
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
	 * Hook for the host to reload the feed; a load still running is cancelled first.
	 */
	public void refreshPage() {
		getHome();
	}
}
