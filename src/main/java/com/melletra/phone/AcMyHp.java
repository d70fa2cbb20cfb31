/*
 * Shows the user's hp from the shared Constants.userVO and lets them open the purchase screen or
 * load a list of hp tickets. Tapping a ticket sends a receive request, and on the same background
 * thread the user info is then fetched again so Constants.userVO holds the new hp. When the
 * receive succeeds, the UI thread reloads the ticket list and redraws the hp text. Each request
 * keeps its task in a field, so a repeat tap cancels the earlier one.
 */
package com.melletra.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.TicketListAdapter;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.LogUtil;
import com.melletra.vo.TicketVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AcMyHp extends BaseActivity{
	
	private AsyncTask getTicketTask;
	private AsyncTask submitTask;
	
	private TextView label_title;
	private ListView lv_main;
	private TextView tv_hp;
	private TextView tv_buy;
	private TextView tv_search;
	
	/**
	 * Replaced as a whole on each successful load; the adapter below is rebuilt around it each
	 * time.
	 */
	List<TicketVO> ticketList;
	TicketListAdapter ticketListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_hp);
		super.onCreate(savedInstanceState);
		
		initWidget();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		label_title = (TextView) findViewById(R.id.label_title);
		lv_main = (ListView) findViewById(R.id.lv_main);
		tv_hp = (TextView) findViewById(R.id.tv_hp);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_search = (TextView) findViewById(R.id.tv_search);
		
		label_title.setText("我的体力");
		tv_buy.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		
		// Read once when the widgets are set up; it is redrawn only after a successful ticket
		// receive.
		tv_hp.setText("体力"+Constants.userVO.getHp()+"点");
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.tv_buy:
			jumpToPage(AcBuyHp.class);
			break;
		case R.id.tv_search:
			getTicketList();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Runs only when the search view is tapped or after a ticket is received, never on start.
	 */
	private void getTicketList() {
		if(getTicketTask != null && !getTicketTask.isCancelled()){
			getTicketTask.cancel(true);
			getTicketTask = null;
		}
		
		getTicketTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getMyHpTicketList();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseMyTicketResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						ticketList = (List<TicketVO>) map.get("list");
						// An empty or absent list only shows the no-result toast; the adapter and
						// click listener are set only when there are rows.
						if(ticketList == null || ticketList.isEmpty()){
							Toast.makeText(context, R.string.label_noresult, Toast.LENGTH_SHORT).show();
							
						}else{
							ticketListAdapter = new TicketListAdapter(context, ticketList);
							lv_main.setAdapter(ticketListAdapter);
							
							ticketListAdapter.setOnClickListenerImpl(new TicketListAdapter.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The adapter is expected to tag each clicked view with its
									// TicketVO, whose id selects the ticket to receive.
									TicketVO ticketVO = (TicketVO) v.getTag();
									doSubmit(ticketVO.getTicketId());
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
	
	private void doSubmit(final int ticketId) {
		if(submitTask != null && !submitTask.isCancelled()){
			submitTask.cancel(true);
			submitTask = null;
		}
		
		submitTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				CommonUtils.showProgressDialog(context, "");
			}

			@Override
			protected String doInBackground(Void... params) {
				// The receive request goes first and the user-info refresh after it, so the hp
				// read back reflects this ticket. The refresh runs whatever the receive reply
				// says.
				String response = HTTPRequestHelper.receiveTicket(ticketId);
				// refresh the user info so the new hp value is shown
				String response1 = HTTPRequestHelper.getUserInfo(Constants.userVO.getGuid());
				HTTPResponseParser.parseUserInfoResponse(response1);
				LogUtil.e(TAG, "Constants.userVO.getHp:"+Constants.userVO.getHp());
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				CommonUtils.cancelProgressDialog();
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (state) {
						Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
						// The list is reloaded to show the tickets after this receive; the hp
						// label uses the userVO already refreshed in doInBackground.
						getTicketList();
						
						tv_hp.setText("体力"+Constants.userVO.getHp()+"点");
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
		// Only the receive task is cancelled on stop; a running list load is left to finish.
		if(submitTask != null){
			submitTask.cancel(true);
		}
	}

}
