/*
 * Dialog shown after a call that reports how the trade ended. Any tap first clears the host
 * activity's call_click flag and tradeId, whether the host is AcBottomTabPhone or AcAdsDetail.
 * Then each of the three buttons sends its status code with the stored trade id through
 * updateTradeStatus, and the close icon just dismisses. The dialog closes only when the server
 * confirms; failures show the server's error or a network message and leave it open.
 */
package com.melletra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.phone.AcAdsDetail;
import com.melletra.phone.AcBottomTabPhone;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;

import java.util.Map;
import java.util.concurrent.Executors;

public class DialogFinishCall extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_finish;
    private TextView tv_like;
    private TextView tv_discard;
    private ImageView iv_close;
    private AsyncTask submitTask;
    /**
     * Trade id given by the caller and sent with every status update.
     */
    private int tradeId;

    public DialogFinishCall(Context context,int tradeId) {
        super(context, R.style.ynDialog);
        this.context = context;
        this.tradeId = tradeId;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_call_finish);
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_discard = (TextView) findViewById(R.id.tv_discard);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        //设置监听
        tv_finish.setOnClickListener(this);
        tv_like.setOnClickListener(this);
        tv_discard.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Clearing happens before the switch, so even the close icon resets the host's
        // pending-call state; a host of any other type is left alone.
        if(context instanceof AcBottomTabPhone){
            ((AcBottomTabPhone)context).call_click =false;
            ((AcBottomTabPhone)context).tradeId =0;
        }else if(context instanceof AcAdsDetail){
            ((AcAdsDetail)context).call_click =false;
            ((AcAdsDetail)context).tradeId =0;
        }

        switch (id) {
            // Each button maps to one status code: tv_like to "FL", tv_finish to "F" and
            // tv_discard to "D".
            case R.id.tv_like:
                doSubmit("FL");
                break;
            case R.id.tv_finish:
                doSubmit("F");
                break;
            case R.id.tv_discard:
                doSubmit("D");
                break;

            case R.id.iv_close:
                dismiss();
                break;

        }
    }

    private void doSubmit(final String state) {
        // A second tap cancels the previous submission before starting a new one, so only the
        // latest choice can dismiss the dialog.
        if (submitTask != null && !submitTask.isCancelled()) {
            submitTask.cancel(true);
            submitTask = null;
        }
        submitTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                return HTTPRequestHelper.updateTradeStatus(tradeId,state);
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
                        dismiss();
                    } else {
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                }
            }

        };
        // Runs on its own cached pool rather than the shared serial AsyncTask executor; the Void
        // array holds the ignored params.
        submitTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null, null, null});
    }
}
