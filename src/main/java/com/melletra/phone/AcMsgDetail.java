/*
 * Shows one message passed in by the caller and, when it is still unread, tells the server to mark
 * it read. onCreate takes the MsgVO from the intent extras under "vo". initWidget then fills the
 * title, date and body from it before starting the read request, which onStop cancels if it is
 * still running.
 */
package com.melletra.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.vo.MsgVO;

import java.text.ParseException;
import java.util.Map;
import java.util.concurrent.Executors;

public class AcMsgDetail extends BaseActivity{
	
	/**
	 * Set from the extras in onCreate; initWidget uses it without a check, so the launching intent
	 * is expected to carry it, as AcMyMsg does.
	 */
	private MsgVO msgVO;
	private AsyncTask submitTask;
	
	private TextView label_title;
	private TextView tv_title;
	private TextView tv_date;
	private TextView tv_des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_detail);
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.getSerializable("vo") != null) {
			msgVO = (MsgVO) bundle.getSerializable("vo");
		}
		
		initWidget();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		
		label_title = (TextView) findViewById(R.id.label_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_des = (TextView) findViewById(R.id.tv_des);
		
		label_title.setText("我的消息");
		tv_title.setText(msgVO.getTitle());
		try {
			// The server date string is parsed with sdf2 and reformatted with sdf1; if it does not
			// parse, the raw string is shown unchanged and the error is logged.
			tv_date.setText(Constants.sdf1.format(Constants.sdf2.parse(msgVO.getUpdateDateStr())));
		} catch (ParseException e) {
			tv_date.setText(msgVO.getUpdateDateStr());
			Log.e("error", e.getMessage());
		}
		
		tv_des.setText(msgVO.getContent());
		
		// mark the message as read on the server
		if ("N".equalsIgnoreCase(msgVO.getIsRead())) {
			doSubmit();
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.label_title:
			
			break;
		default:
			break;
		}
	}
	

	/**
	 * Sends the read request without a progress dialog; only a failed or missing reply is
	 * reported, by toast.
	 */
	private void doSubmit() {
		if(submitTask != null && !submitTask.isCancelled()){
			submitTask.cancel(true);
			submitTask = null;
		}
		
		submitTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.readMyMsg(msgVO.getId());
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
				if (map != null) {
					Boolean state = (Boolean) map.get("state");
					String error = (String) map.get("error");
					Integer errcode = (Integer) map.get("errcode");
					if (!state) {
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
		// Cancelling with interrupt can abandon the read request when the user leaves before it
		// finishes.
		if(submitTask != null){
			submitTask.cancel(true);
		}
	}

}
