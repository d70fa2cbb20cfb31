/*
 * Lists the user's messages in a swipe list where each row has one delete action, and opens the
 * detail screen when a row is tapped. The list is fetched again on every onResume, so returning
 * from AcMsgDetail shows the latest read state. A delete removes the row from msgList at once and
 * sends the delete request in the background; its reply only shows a toast. onStop cancels an
 * unfinished list load and closes its progress dialog.
 */
package com.melletra.phone;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.MsgListAdapter;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.DeviceUtil;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.vo.MsgVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AcMyMsg extends BaseActivity {

	private AsyncTask getMsgTask;
	private AsyncTask submitTask;

	private TextView label_title;
	private SwipeMenuListView lv_main;

	/**
	 * Replaced on each successful load. The swipe menu and item click handlers index into it by
	 * row position, so it has to match the adapter's rows.
	 */
	List<MsgVO> msgList;
	MsgListAdapter msgListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_msg);
		super.onCreate(savedInstanceState);
		
		initWidget();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Also runs right after onCreate, so the first load happens here rather than in
		// initWidget.
		getMsgList();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		label_title = (TextView) findViewById(R.id.label_title);
		lv_main = (SwipeMenuListView) findViewById(R.id.lv_main);
		
		label_title.setText("我的消息");
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(DeviceUtil.dip2px(context, 90));
				// Every row gets the same single menu item, so its menu index is always 0.
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		lv_main.setMenuCreator(creator);
		
		// listen for menu item clicks
		lv_main.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// position is the row the swipe menu belongs to and index is the item within that
				// menu; with one item added in create, 0 is the delete action.
				MsgVO item = msgList.get(position);
				switch (index) {
				case 0:
					deleteMyMsg(item.getId());
					// The row is dropped locally right away, without waiting for the delete reply;
					// the next onResume reload replaces msgList from the server.
					msgList.remove(position);
					msgListAdapter.notifyDataSetChanged();
					break;
				}
			}
		});

		// listen for item swipes
		lv_main.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Shows no progress dialog; the outcome is reported only by toast, either "deleted", the
	 * server's error or the network error.
	 */
	private void deleteMyMsg(final int msgId) {
		// an earlier delete still reaches the server (no interrupt); only its reply is dropped
		if (submitTask != null && !submitTask.isCancelled()) {
			submitTask.cancel(false);
			submitTask = null;
		}

		submitTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.deleteMyMsg(msgId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}

	private void getMsgList() {
		// A load still in flight is interrupted, so when onResume fires again only the newest
		// reply fills the list.
		if (getMsgTask != null && !getMsgTask.isCancelled()) {
			getMsgTask.cancel(true);
			getMsgTask = null;
		}

		getMsgTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getMyMsgList();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseMyMsgResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						msgList = (List<MsgVO>) map.get("list");
						// On an empty or absent list only the no-result toast is shown; the
						// adapter and item click listener are set only when rows exist.
						if (msgList == null || msgList.isEmpty()) {
							Toast.makeText(context, R.string.label_noresult, Toast.LENGTH_SHORT).show();

						} else {
							msgListAdapter = new MsgListAdapter(context, msgList);
							lv_main.setAdapter(msgListAdapter);

							lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// The tapped MsgVO is passed serialized under "vo", the key
									// AcMsgDetail reads in onCreate.
									MsgVO msgVO = msgList.get(position);
									Bundle bundle = new Bundle();
									bundle.putSerializable("vo", msgVO);
									jumpToPage(AcMsgDetail.class, bundle);
								}
							});
						}

					} else {
						Toast.makeText(context, error, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
				}
			}
		}.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
	}

	@Override
	protected void onStop() {
		super.onStop();
		// a load cut short skips onPostExecute, so its progress dialog is closed here
		if (getMsgTask != null && getMsgTask.getStatus() != AsyncTask.Status.FINISHED) {
			getMsgTask.cancel(true);
			CommonUtils.cancelProgressDialog();
		}
	}
}
