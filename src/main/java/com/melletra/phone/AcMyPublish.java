/*
 * Shows the signed-in user's published ads. On create it loads all of them in the background. It
 * picks the first unexpired ad as the active one and shows it in the header panel, and it lists
 * the remaining ads below. The edit link sets a static flag on FragPublish and closes the screen.
 * The withdraw link asks for confirmation, deletes the active ad, re-fetches the user's info and
 * then reloads the list. activeAdsVO and adsList are filled by the load task and read by upateUI,
 * the item click handler and withdraw.
 */
package com.melletra.phone;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.BaseActivity;
import com.melletra.R;
import com.melletra.adapter.MyAdsListAdapter;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.LogUtil;
import com.melletra.view.DialogYN;
import com.melletra.vo.AdsVO;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AcMyPublish extends BaseActivity {
     private TextView label_title;
     private LinearLayout ll_active_ads;
     private ListView lv_main;
     private ImageView iv_type;
     private TextView tv_hp;
     private TextView tv_left_days;
     private TextView tv_keyword;
     private TextView tv_des;
     private TextView tv_edit;

     /**
      * The unexpired ad shown in the header, or null when no loaded ad is unexpired; after a load
      * it is removed from adsList so it is never listed twice.
      */
     AdsVO activeAdsVO;
     /**
      * Backs the list below the header; list positions index straight into it, so it must be the
      * same list the current adapter was built from.
      */
     List<AdsVO> adsList;
     MyAdsListAdapter myAdsListAdapter;
     private TextView tv_withdraw;
     /**
      * Kept so that starting a new load first cancels one still running, and only the newest
      * result reaches the screen.
      */
     private AsyncTask getALLMyAdsAsyncTask;
     /**
      * Same role as the load task handle, for the delete request.
      */
     private AsyncTask<Void, Void, String> withdrawTask;

     @Override
     protected void onCreate(Bundle savedInstanceState){
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.activity_my_ads);
         super.onCreate(savedInstanceState);
         initWidget();
         // The list is loaded once here, not on every resume; later reloads come from withdraw or
         // onActivityResult.
         getALLMyAds();
     }

     @Override
     public void initWidget(){
         super.initWidget();
         label_title = (TextView)findViewById(R.id.label_title);
         ll_active_ads = (LinearLayout)findViewById(R.id.ll_active_ads);
         lv_main = (ListView)findViewById(R.id.lv_main);
         tv_hp = (TextView)findViewById(R.id.tv_hp);
         tv_left_days = (TextView)findViewById(R.id.tv_left_days);
         tv_keyword = (TextView)findViewById(R.id.tv_keyword);
         tv_des = (TextView)findViewById(R.id.tv_des);
         tv_edit = (TextView)findViewById(R.id.tv_edit);
         tv_withdraw = (TextView)findViewById(R.id.tv_withdraw);
         iv_type = (ImageView)findViewById(R.id.iv_type);
         label_title.setText("我的发布");

         // Both header links are handled by this activity's onClick below.
         tv_edit.setOnClickListener(this);
         tv_withdraw.setOnClickListener(this);

         lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // The position maps directly onto adsList because the adapter was built from that
                 // list after the active ad was removed.
                 AdsVO adsVO = adsList.get(position);
                  Bundle bundle = new Bundle();
                  bundle.putSerializable("vo", adsVO);
                  // onActivityResult reacts only to request code 1, which this detail screen's
                  // result is matched against.
                  jumpToPage(AcAdsHisDetail.class, bundle, true, 1, false, null);
             }
          });
     }

     /**
      * Fills the header from activeAdsVO and rebuilds the list adapter; it is called after every
      * successful load.
      */
     private void upateUI() {
          if (activeAdsVO != null) {
               String leftDay = "";
               // The remaining time comes from the user's publish expiry, not from the ad; when
               // that is unknown, an empty string is formatted into the label.
               if (Constants.userVO.getPublishexpiredDate() != null) {
                    leftDay = CommonUtils.formatDisplayTime(Constants.userVO
                              .getPublishexpiredDate());
               }
               tv_left_days.setText(context.getResources().getString(
                         R.string.label_left_validdate3, leftDay));
               tv_keyword.setText(activeAdsVO.getKeyword());
               tv_des.setText(activeAdsVO.getDes());
               // A type of "S" in any case picks the supply icon; any other value, including null,
               // picks the require icon.
               if ("S".equalsIgnoreCase(activeAdsVO.getType())) {
                    iv_type.setImageResource(R.drawable.icon_supply);
               } else {
                    iv_type.setImageResource(R.drawable.icon_require);
               }
          }else{
               // With no active ad the header panel is hidden and the remaining-time label shows a
               // placeholder.
               ll_active_ads.setVisibility(View.GONE);
               tv_left_days.setText("暂无");
          }

          // adsList stays null until a successful load, and in that case the existing adapter is
          // left as it is.
          if (adsList != null){
              myAdsListAdapter = new MyAdsListAdapter(context, adsList);
              lv_main.setAdapter(myAdsListAdapter);
          }
     }

     @Override
     public void onClick(View v){
        super.onClick(v);
        switch (v.getId()) {
        case R.id.tv_edit:
              // 编辑
              FragPublish.isClickEditAds = true;
              finish();
              break;
        case R.id.tv_withdraw:
              // The withdraw request runs only if the user confirms in this dialog.
              final DialogYN dialogYn = new DialogYN(context);
              dialogYn.title_exit.setText("你确定要撤销该信息吗？");
              dialogYn.btn_yes.setOnClickListener(new View.OnClickListener(){
             
                @Override
                public void onClick(View v){
                   // The dialog is dismissed before withdraw starts its request.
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

     private void getALLMyAds(){
        // A cancelled AsyncTask skips onPostExecute, so an older load can no longer overwrite a
        // newer one.
        if (getALLMyAdsAsyncTask != null && !getALLMyAdsAsyncTask.isCancelled()) {
           getALLMyAdsAsyncTask.cancel(true);
           getALLMyAdsAsyncTask = null;
        }

        getALLMyAdsAsyncTask = new AsyncTask<Void, Void, String>(){
         @Override
         protected void onPreExecute(){
            CommonUtils.showProgressDialog(context, "");
         }

         @Override
         protected String doInBackground(Void... params) {
            // Runs off the UI thread; the raw response string is parsed on the UI thread in
            // onPostExecute.
            return HTTPRequestHelper.getMyAds(Constants.userVO.getGuid());
         }

         @Override
         protected void onPostExecute(String result) {
            super.onPostExecute(result);
            CommonUtils.cancelProgressDialog();
            // A null map from the parser is treated as a network failure.
            Map<String, Object> map =HTTPResponseParser.parseMyAdsResponse(result);
            if (map != null) {
               Boolean state = (Boolean) map.get("state");
               String error = (String) map.get("error");
               Integer errCode = (Integer) map.get("errcode");
               // Cleared before the scan so an active ad from an earlier load never survives a
               // reload.
               activeAdsVO = null;
               if (state) {
                    adsList = (List<AdsVO>) map.get("adsList");
                    // the first ad that has not expired is shown as the active one
                    if (adsList != null && !adsList.isEmpty()) {
                         for(AdsVO vo: adsList){
                              if(!vo.isExpireFlag()){
                                   activeAdsVO = vo;
                                   break;
                              }
                         }
                    }

                    if (activeAdsVO != null) {
                         // Example: loaded [A expired, B live, C live] makes B the active ad and
                         // leaves A and C in the list.
                         adsList.remove(activeAdsVO);
                    }

                    upateUI();
               } else {
                    Toast.makeText(context, error,Toast.LENGTH_LONG).show();
               }
            }else{
               Toast.makeText(context, R.string.error_network_issue,Toast.LENGTH_LONG).show();
            }
         }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null,null,null });
     }

     private void withdraw(){
        // When no one is logged in, the login screen opens and nothing is deleted.
        if (!Constants.isLogin) {
           Intent intent = new Intent();
           intent.setClass(context, AcLogin.class);
           context.startActivity(intent);
        }else {
           if (withdrawTask != null && !withdrawTask.isCancelled()) {
              withdrawTask.cancel(true);
              withdrawTask = null;
           }

           withdrawTask = new AsyncTask<Void, Void, String>(){
            @Override
            protected void onPreExecute(){
               super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params){
               // The ad id is sent as a string. The user info is fetched and parsed in the same
               // background run right after the delete, but only the delete response is returned
               // for the result check.
               String response = HTTPRequestHelper.deleteAds(activeAdsVO.getAdsId()+"");
               String response2 = HTTPRequestHelper.getUserInfo(Constants.userVO.getGuid());
               HTTPResponseParser.parseUserInfoResponse(response2);
               LogUtil.e(TAG, "Constants.userVO.getHp:" + Constants.userVO.getHp());
               return response;
            }

            @Override
            protected void onPostExecute(String result){
               super.onPostExecute(result);
               Map<String, Object> map = HTTPResponseParser.parseCommonResponse(result);
               if (map != null) {
                  Boolean state = (Boolean) map.get("state");
                  String error = (String) map.get("error");
                  Integer errCode = (Integer) map.get("errcode");
                  if (state) {
                     Toast.makeText(context, "撤销成功", Toast.LENGTH_LONG).show();
                     // On success the static refreshPublis flag is set, the active ad is cleared
                     // and the list is reloaded.
                     AcBottomTabPhone.refreshPublis = true;
                     activeAdsVO = null;
                     getALLMyAds();
                  } else {
                     // 1999: the session is no longer valid, log in again
                     if(errCode == Constants.ERROR_CODE_RE_LOGIN){
                        Intent intent = new Intent();
                        intent.setClass(context, AcLogin.class);
                        context.startActivity(intent);
                     }else{
                        // Any other failure shows the server's error text.
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                     }
                  }
               } else {
                  Toast.makeText(context, R.string.error_network_issue,Toast.LENGTH_LONG).show();
               }
            }
           };

           withdrawTask.executeOnExecutor(Executors.newCachedThreadPool(), new Void[] {null,null,null });
        }
     }

     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // From the detail screen, result 1 reloads the list and result 2 closes this screen as
        // well.
        if (requestCode == 1 && resultCode == 1) {
           getALLMyAds();
        }
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
     }
}
