/*
 * Lets the user search ads by keyword, either typed and sent with the keyboard's search action or
 * picked from a grid built from Constants.HOT_KEYWORD_LIST. searchAds runs the request on an
 * AsyncTask, parses the reply and switches between the hot-keyword header and the result list.
 * listData holds the last successful result and is shared by the result adapter and the row click
 * handler, which opens AcAdsDetail with the tapped AdsVO. A global layout listener compares
 * heights to show a cover view while the soft keyboard is up.
 */
package com.melletra.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.SearchAdsListAdapter;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.vo.AdsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AcSearch extends BaseActivity {
	private ListView lv_main;
	private GridView mGridView;

	private RelativeLayout title_layout;
	private TextView tv_cancel;
	private TextView label_title;
	private RelativeLayout mSearchLayout;
	private LinearLayout mLlHotKeywordHead;
	private ImageView img_clear;
	private EditText mEditSearchKeyword;
	private LinearLayout mLlsearchResult;
	private LinearLayout mLlHotKey;
	/**
	 * Starts empty; getData appends to it, and the grid's SimpleAdapter is built on this same list
	 * instance.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	private SimpleAdapter sim_adapter;
	/**
	 * Null until the first successful search; it is replaced on each successful search and read by
	 * the result row click handler.
	 */
	private List<AdsVO> listData;
	SearchAdsListAdapter searchAdsListAdapter;
	/**
	 * Keeps the latest search so that a new search can cancel one still pending.
	 */
	private AsyncTask searchAdsAsyncTask;
	private LinearLayout mLlMain;
	private FrameLayout mFlCover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initWidget();
		layoutInflater = getLayoutInflater();
		// Must follow initWidget, because it uses mGridView, which initWidget looks up.
		initHotKeyword();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		mLlMain = (LinearLayout) findViewById(R.id.ll_main);
		mFlCover = (FrameLayout) this.findViewById(R.id.ll_cover);
		title_layout = (RelativeLayout) findViewById(R.id.title_layout);
		mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		img_clear = (ImageView) findViewById(R.id.img_clear);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		mEditSearchKeyword = (EditText) findViewById(R.id.txt_searchkeyword);
		mLlHotKeywordHead = (LinearLayout) findViewById(R.id.ll_hotkey_head);
		mLlsearchResult = (LinearLayout) findViewById(R.id.ll_searchresult);
		mGridView = (GridView) this.findViewById(R.id.gv_hotkey);
		lv_main = (ListView) findViewById(R.id.lv_main);

		mSearchLayout.setVisibility(View.VISIBLE);
		tv_cancel.setVisibility(View.VISIBLE);
		title_layout.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		img_clear.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// 刊登廣告列表點擊監聽
		lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes listData, the same list given to the current adapter, so rows
				// and entries line up.
				AdsVO adsVO = listData.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("vo", adsVO);
				jumpToPage(AcAdsDetail.class, bundle);
			}
		});
		mEditSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action starts a query; other actions return false so the default
				// editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchAds();
					handled = true;
				}
				return handled;
			}
		});
		mLlMain.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Root height minus layout height: with a 1920 px root and a 1100 px
						// layout the difference is 820, above 100, so the cover is shown; with the
						// keyboard down the two are close and it is hidden.
						int heightDiff = mLlMain.getRootView().getHeight() - mLlMain.getHeight();
						Log.v(TAG, "mLlMain.getRootView().getHeight() = "
								+ mLlMain.getRootView().getHeight());
						Log.v(TAG, "mLlMain.getHeight() = " + mLlMain.getHeight());
						if (heightDiff > 100) {
							mFlCover.setVisibility(View.VISIBLE);// 软件盘弹起后所占高度阀值
							Log.v(TAG, "键盘弹出状态");
						} else {
							mFlCover.setVisibility(View.GONE);
							Log.v(TAG, "键盘收起状态");
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.img_clear:
				// Clearing returns to the hot-keyword header, but a search already running is not
				// cancelled here.
				mEditSearchKeyword.setText("");
				mLlsearchResult.setVisibility(View.GONE);
				mLlHotKeywordHead.setVisibility(View.VISIBLE);
				break;
		}
	}

	private void initHotKeyword() {
		data_list = getData();
		// The "text" key of each row map is bound to R.id.text in simper_gridview_item.
		String[] from = {"text"};
		int[] to = {R.id.text};
		sim_adapter = new SimpleAdapter(this, data_list, R.layout.simper_gridview_item, from, to);
		mGridView.setAdapter(sim_adapter);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid positions match HOT_KEYWORD_LIST indexes because getData builds the rows in
				// list order. The text is set first because searchAds reads the keyword from the
				// field.
				mEditSearchKeyword.setText(Constants.HOT_KEYWORD_LIST.get(position));
				searchAds();
			}
		});
	}

	private void searchAds() {
		// An empty keyword only shows a toast: error_empty is filled in with label_keyword, and no
		// request is made.
		if (TextUtils.isEmpty(mEditSearchKeyword.getText().toString())) {
			String errorMsg = context.getResources().getString(R.string.error_empty, context
					.getResources().getString(R.string.label_keyword));
			Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
		} else {
			final String keyword = mEditSearchKeyword.getText().toString();
			// A pending search is cancelled so that its onPostExecute does not run; AsyncTask
			// calls onCancelled instead.
			if (searchAdsAsyncTask != null) {
				if (!searchAdsAsyncTask.isCancelled()) {
					searchAdsAsyncTask.cancel(true);
					searchAdsAsyncTask = null;
				}
			}
			// Each search runs on a newly created cached thread pool rather than the default
			// serial executor. The three null Void params are ignored by doInBackground.
			searchAdsAsyncTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					CommonUtils.showProgressDialog(AcSearch.context, "");
				}

				@Override
				protected String doInBackground(Void... params) {
					return HTTPRequestHelper.searchAds(keyword);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					CommonUtils.cancelProgressDialog();

					// A null map shows the network error. A false state shows the server's error
					// text. A true state rebuilds the result list.
					Map<String, Object> map = HTTPResponseParser.parseSearchResponse(result);
					if (map != null) {
						Boolean state = (Boolean) map.get("state");
						String error = (String) map.get("error");
						Integer errcode = (Integer) map.get("errcode");
						if (state) {
							listData = (List<AdsVO>) map.get("adsList");
							// A new adapter is set even for an empty result, so earlier rows never
							// remain visible.
							searchAdsListAdapter = new SearchAdsListAdapter(context, listData);
							lv_main.setAdapter(searchAdsListAdapter);

							// A null or empty list gives the no-result toast and brings back the
							// hot-keyword header.
							if (listData != null && !listData.isEmpty()) {
								mLlHotKeywordHead.setVisibility(View.GONE);
								mLlsearchResult.setVisibility(View.VISIBLE);
							} else {
								Toast.makeText(context, R.string.label_noresult, Toast.LENGTH_SHORT)
										.show();
								mLlsearchResult.setVisibility(View.GONE);
								mLlHotKeywordHead.setVisibility(View.VISIBLE);
							}
						} else {
							Toast.makeText(context, error, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG)
								.show();
					}
				}
			}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
		}
	}

	public List<Map<String, Object>> getData() {
		// Adds one map per keyword under "text". Rows are appended to the existing list rather
		// than replacing it. The method returns that same instance.
		for (int i = 0; i < Constants.HOT_KEYWORD_LIST.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", Constants.HOT_KEYWORD_LIST.get(i));
			data_list.add(map);
		}
		return data_list;
	}
}
