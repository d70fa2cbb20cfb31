/*
 * Lists the user's trades. Every time the screen resumes it reloads them from the server and shows
 * them. Once they are shown, it sends a read mark for each trade still flagged unread. The load
 * task starts the read-marking task from its onPostExecute, so marks are sent only after a
 * successful, non-empty load. onStop cancels an unfinished load, closes its progress dialog and
 * cancels the read-marking task.
 */
package com.melletra.phone;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.TradeListAdapter;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.vo.TradeVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AcMyTrade extends BaseActivity{
    private TextView label_title;
    private ListView lv_main;

    private AsyncTask getTradeTask;
    /**
     * Filled by each successful load; item positions index into it.
     */
    List<TradeVO> tradeList;
    TradeListAdapter tradeListAdapter;

    private AsyncTask submitTask;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_trade);
        super.onCreate(savedInstanceState);
        initWidget();
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // Reloading on every resume keeps the list current after returning from other screens;
        // onStop cancels the load if the screen leaves first.
        getTradeList();
    }

    @Override
    public void initWidget(){
        super.initWidget();
        label_title = (TextView)findViewById(R.id.label_title);
        lv_main = (ListView)findViewById(R.id.lv_main);
        label_title.setText("我的交易");

        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradeVO vo = tradeList.get(position);
                
            }
        });

    }
    @Override
    public void onClick(View v){
        super.onClick(v);
        switch (v.getId()) {
        default:
           break;
        }
    }
    
    private void getTradeList(){
        // Only the newest load may apply its result, since a cancelled task skips onPostExecute.
        if(getTradeTask != null && !getTradeTask.isCancelled()){
            getTradeTask.cancel(true);
            getTradeTask = null;
        }

        getTradeTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute(){
               CommonUtils.showProgressDialog(context, "");
            }

            @Override
            protected String doInBackground(Void... params){
                return HTTPRequestHelper.getMyTradeList();
            }

            @Override
            protected void onPostExecute(String result){
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();
                // A null map from the parser means the request failed, and a network error is
                // shown.
                Map<String, Object> map = HTTPResponseParser.parseMyTradeResponse(result);
                if (map != null) {
                    Boolean state = (Boolean) map.get("state");
                    String error = (String) map.get("error");
                    Integer errcode = (Integer) map.get("errcode");
                    
                  if (state) {
                      tradeList = (List<TradeVO>)map.get("list");
                      // An empty or missing list leaves the previous adapter in place and only
                      // shows a no-result toast.
                      if(tradeList != null && !tradeList.isEmpty()){
                         tradeListAdapter = new TradeListAdapter(context, tradeList);
                         lv_main.setAdapter(tradeListAdapter);
                         
                         // The adapter is built before the marks are sent, so the list shows the
                         // read state as the server returned it.
                         readAllTrade(tradeList);
                      }else{
                         Toast.makeText(context, R.string.label_noresult, Toast.LENGTH_SHORT).show();
                      }
                  } else {
                     Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                  }
                } else {
                   Toast.makeText(context, R.string.error_network_issue,Toast.LENGTH_LONG).show();
                }
            }
        };

        getTradeTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] { null, null, null });
    }
    
    
    /**
     * The parameter shadows the tradeList field; the caller passes the list that was just
     * displayed.
     */
    private void readAllTrade(final List<TradeVO> tradeList) {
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
              // Only the last readMyTrade response is kept, and it stays empty when no trade is
              // unread; onPostExecute ignores it anyway.
              String response = "";
              // mark every unread trade as read
              if (tradeList != null) {
                 for (TradeVO vo : tradeList) {
                    // "N" in any case counts as unread; any other value is skipped, so each unread
                    // trade gets one request, sent in list order.
                    if ("N".equalsIgnoreCase(vo.getIsRead())) {
                       response = HTTPRequestHelper
                             .readMyTrade(vo.getTradeId());
                    }
                 }
              }
              
              return response;
           }

           @Override
           protected void onPostExecute(String result) {
              super.onPostExecute(result);
           }
        };

        submitTask.executeOnExecutor(Executors.newCachedThreadPool(),
              new Void[] { null, null, null });
     }
    
    @Override
    protected void onStop() {
       super.onStop();
       // a load cut short skips onPostExecute, so its progress dialog is closed here
       if (getTradeTask != null && getTradeTask.getStatus() != AsyncTask.Status.FINISHED) {
          getTradeTask.cancel(true);
          CommonUtils.cancelProgressDialog();
       }

       // Cancelling an AsyncTask that has already finished has no effect, so this needs no status
       // check.
       if (submitTask != null) {
          submitTask.cancel(true);
       }
    }
}
