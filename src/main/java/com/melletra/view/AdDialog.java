/*
 * Shows one ad, fetched from the server by its id, in a dialog and lets the user call the
 * publisher or, when the ad is their own, edit or withdraw it. The constructor inflates the views
 * and immediately starts getData, whose result fills those views and decides which listener the
 * call button gets. call, withdraw and the deprecated likeit each run one network request on an
 * AsyncTask, one task per field. Each handles the parsed map the same way: state true acts,
 * errcode ERROR_CODE_RE_LOGIN opens AcLogin, any other failure shows the server's message, and a
 * null map shows a network error. The hosting Context must be an Activity, and editing,
 * withdrawing and a successful call also cast it to AcBottomTabPhone.
 */
package com.melletra.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.phone.AcBottomTabPhone;
import com.melletra.phone.AcLogin;
import com.melletra.phone.fragment.FragPublish;
import com.melletra.utils.Constants;
import com.melletra.utils.DeviceUtil;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.LogUtil;
import com.melletra.vo.AdsVO;

import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDialog extends Dialog {
    /**
     * The constructor's context, cast once to Activity; a non-Activity context makes the
     * constructor throw ClassCastException.
     */
    private Activity context;
    private TextView tv_publish_by;
    private TextView tv_publish_label;
    private TextView tv_like_count;
    private ImageView i_like;
    private TextView tv_keyword;
    private TextView tv_description;
    private ImageView i_type;
    private LinearLayout ll_call;
    private LinearLayout ll_edit;
    private LinearLayout ll_withdraw;

    /**
     * Self-reference so the anonymous listeners can dismiss this dialog.
     */
    private AdDialog adDialog;
    /**
     * One slot per request kind: each starting method cancels and replaces the task in its slot,
     * and onStop cancels whatever is left.
     */
    AsyncTask<Void, Void, String> getDataTask;
    AsyncTask<Void, Void, String> likeTask;
    AsyncTask<Void, Void, String> callTask;
    AsyncTask<Void, Void, String> withdrawTask;

    /**
     * Server id of the shown ad, used for fetching, calling and deleting it.
     */
    private int adId;
    /**
     * Set only by a successful getData; call and likeit read it on the background thread, so they
     * rely on the ad having loaded first.
     */
    protected AdsVO vo;
    protected int myAdId;

    protected View.OnClickListener likeOnclikcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    protected View.OnClickListener alreadylikeOnclikcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Toast.makeText(context, "亲，您已经赞过咯。", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Anonymous users are sent to the login screen; logged-in users get a toast saying they must
     * call before liking.
     */
    protected View.OnClickListener noCalllikeOnclikcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Constants.isLogin) {
                Intent intent = new Intent();
                intent.setClass(context, AcLogin.class);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "亲，呼叫过才能点赞哦。", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Attached by getData when the publisher is not busy.
     */
    protected View.OnClickListener callOnclikcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            call();
        }
    };
    /**
     * Attached by getData when the publisher's state equals USER_BUSY: anonymous users go to
     * login, and others are told the other side is busy and to call later.
     */
    protected View.OnClickListener cantcallOnclikcListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Constants.isLogin) {
                Intent intent = new Intent();
                intent.setClass(context, AcLogin.class);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "亲，对方正在忙，请稍后再呼叫。", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Must run on the UI thread. The views are built before getData because the fetch's callback
     * writes straight into them.
     */
    public AdDialog(Context context, int adId) {
        super(context, R.style.ad_dialog);
        this.context = (Activity) context;
        this.adId = adId;
        this.adDialog = this;

        setCustomView();

        getData();
    }

    private void getData() {
        // Cancels a fetch that is still running so an older response cannot overwrite a newer one;
        // a task that was already cancelled is simply replaced.
        if (getDataTask != null && !getDataTask.isCancelled()) {
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the UI thread and returns the raw response body, which is parsed on the
                // UI thread in onPostExecute.
                return HTTPRequestHelper.getAd(adId);
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Map<String, Object> map = HTTPResponseParser.parseAdResponse(result);
                if (map != null) {
                    Boolean state = (Boolean) map.get("state");
                    String error = (String) map.get("error");
                    Integer errcode = (Integer) map.get("errcode");
                    if (state) {
                        vo = (AdsVO) map.get("ad");
                        if (vo != null) {
                            tv_keyword.setText(vo.getKeyword());
                            tv_like_count.setText(vo.getGotLikeCount() + "");
                            //判断是否已点过赞
                            if (vo.isHasCalled()) {
                                // The pressed heart shows only when the user has called and can no
                                // longer send a like. For example, hasCalled true with canSentLike
                                // false gives icon_like_pressed; every other combination gives
                                // icon_like_normal.
                                if (!vo.isCanSentLike()) {
                                    i_like.setImageResource(R.drawable.icon_like_pressed);
                                } else {
                                    i_like.setImageResource(R.drawable.icon_like_normal);
                                }
                            } else {
                                i_like.setImageResource(R.drawable.icon_like_normal);
                            }
                            // Compared case-insensitively: "S" or "s" shows icon_supply, and any
                            // other value, including null, shows icon_require.
                            if ("S".equalsIgnoreCase(vo.getType())) {
                                i_type.setImageResource(R.drawable.icon_supply);
                            } else {
                                i_type.setImageResource(R.drawable.icon_require);
                            }
                            if (Constants.USER_BUSY == vo.getUserState()) {
                                ll_call.setOnClickListener(cantcallOnclikcListener);
                                ll_call.setBackgroundResource(R.drawable.bg_btn_gray);
                                // Padding is reset after setBackgroundResource because a
                                // background drawable can bring its own padding.
                                ll_call.setPadding(0, 0, 0, 0);
                            } else {
                                ll_call.setOnClickListener(callOnclikcListener);
                                ll_call.setBackgroundResource(R.drawable.bg_btn_yellow2);
                                ll_call.setPadding(0, 0, 0, 0);
                            }
                            tv_publish_by.setText(vo.getNickName());
                            tv_description.setText(vo.getDes());
                            // For the logged-in user's own ad, the publisher, like and call
                            // controls are hidden and edit and withdraw are shown instead; the
                            // guid comparison ignores case.
                            if (Constants.isLogin && vo.getPublishBy().equalsIgnoreCase(Constants.userVO.getGuid())) {
                                tv_publish_by.setVisibility(View.GONE);
                                tv_publish_label.setVisibility(View.GONE);
                                i_like.setVisibility(View.GONE);
                                tv_like_count.setVisibility(View.GONE);
                                ll_call.setVisibility(View.GONE);
                                ll_edit.setVisibility(View.VISIBLE);
                                ll_edit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        adDialog.dismiss();
                                        // The static flag on FragPublish is set before goPublish
                                        // is called. The host must be AcBottomTabPhone, or the
                                        // cast throws.
                                        FragPublish.isClickEditAds = true;
                                        ((AcBottomTabPhone) context).goPublish();
                                    }
                                });

                                ll_withdraw.setVisibility(View.VISIBLE);
                                ll_withdraw.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Withdrawal asks for confirmation first. Only the yes
                                        // button is wired here, so closing the confirmation any
                                        // other way leaves the ad in place.
                                        final DialogYN dialogYn = new DialogYN(context);
                                        dialogYn.title_exit.setText("你确定要撤销该信息吗？");
                                        dialogYn.btn_yes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogYn.dismiss();
                                                withdraw();
                                            }
                                        });
                                        dialogYn.show();
                                    }
                                });
                            }

                        }
                    } else {
                        if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
                            Intent intent = new Intent();
                            intent.setClass(context, AcLogin.class);
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                }
            }
        };
        // Each run gets its own cached thread pool, so it does not queue behind other AsyncTasks
        // on the shared serial executor; the three nulls are the ignored Void params.
        getDataTask.executeOnExecutor(Executors.newCachedThreadPool(), null, null, null);
    }

    /**
     * Inflates ad_dialog without a parent and looks up every view that getData later fills, so it
     * must run before getData.
     */
    public void setCustomView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ad_dialog, null);
        tv_publish_by = (TextView) view.findViewById(R.id.tv_publish_by);
        tv_like_count = (TextView) view.findViewById(R.id.tv_like_count);
        i_like = (ImageView) view.findViewById(R.id.i_like);
        i_type = (ImageView) view.findViewById(R.id.i_type);
        tv_keyword = (TextView) view.findViewById(R.id.tv_keyword);
        tv_description = (TextView) view.findViewById(R.id.tv_description);
        ll_call = (LinearLayout) view.findViewById(R.id.ll_call);
        ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);
        ll_withdraw = (LinearLayout) view.findViewById(R.id.ll_withdraw);
        tv_publish_label = (TextView) view.findViewById(R.id.tv_publish_label);

        // A transparent window background lets only the layout's own drawables show around the
        // content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The width is Constants.DEVICE_WIDTH minus dip2px(context, 50); for example, 1080 minus
        // 150 gives 930. The height wraps the content.
        super.setContentView(view, new ViewGroup.LayoutParams(Constants.DEVICE_WIDTH - DeviceUtil.dip2px(context, 50), ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Sends a like to the publisher and, on success, shows the pressed heart and adds one to the
     * displayed count; it requires login.
     */
    @Deprecated
    private void likeit() {
        if (!Constants.isLogin) {
            Intent intent = new Intent();
            intent.setClass(context, AcLogin.class);
            context.startActivity(intent);
        } else {
            if (likeTask != null && !likeTask.isCancelled()) {
                likeTask.cancel(true);
                likeTask = null;
            }
            likeTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    return HTTPRequestHelper.likeit(vo.getPublishBy());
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
                            i_like.setImageResource(R.drawable.icon_like_pressed);
                            // The count comes from the label text getData set, not from vo; for
                            // example, "7" becomes "8".
                            int newCnt = Integer.parseInt(tv_like_count.getText().toString()) + 1;
                            tv_like_count.setText(Integer.toString(newCnt));
                        } else {
                            if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
                                Intent intent = new Intent();
                                intent.setClass(context, AcLogin.class);
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                    }
                }
            };
            likeTask.executeOnExecutor(Executors.newCachedThreadPool(), null, null, null);
        }
    }

    /**
     * Requires login. The request registers the call with the server, and the phone dials only if
     * the server accepts it.
     */
    private void call() {
        if (!Constants.isLogin) {
            Intent intent = new Intent();
            intent.setClass(context, AcLogin.class);
            context.startActivity(intent);
        } else {
            if (callTask != null && !callTask.isCancelled()) {
                callTask.cancel(true);
                callTask = null;
            }
            callTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Reads vo on the background thread, so getData must already have filled it.
                    return HTTPRequestHelper.callit(vo.getPublishBy(), adId);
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
                            // Records the response's trade id on the host activity before dialing.
                            displayDialogAfterCall(result);
                            // The CALL action dials directly rather than opening the dialer, which
                            // needs the CALL_PHONE permission; the number comes from vo.
                            Intent intent = new Intent("android.intent.action.CALL");
                            intent.setData(Uri.parse("tel:" + vo.getMobileNum()));
                            context.startActivity(intent);
                            // Refetches the ad so the like and busy states shown reflect the call
                            // just made.
                            getData();
                        } else {
                            if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
                                Intent intent = new Intent();
                                intent.setClass(context, AcLogin.class);
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                    }
                }
            };
            callTask.executeOnExecutor(Executors.newCachedThreadPool(), null, null, null);
        }
    }

    private void withdraw() {
        if (!Constants.isLogin) {
            Intent intent = new Intent();
            intent.setClass(context, AcLogin.class);
            context.startActivity(intent);
        } else {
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
                protected String doInBackground(Void... params) {
                    // Deletes the ad, then fetches and parses the user's info and logs the hp
                    // value of Constants.userVO; only the deletion response is passed on to
                    // onPostExecute.
                    String jsonResult = HTTPRequestHelper.deleteAds(adId + "");
                    String infoResult = HTTPRequestHelper.getUserInfo(Constants.userVO.getGuid());
                    HTTPResponseParser.parseUserInfoResponse(infoResult);
                    LogUtil.e("AdDialog", "Constants.userVO.getHp:" + Constants.userVO.getHp());
                    return jsonResult;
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
                            Toast.makeText(context, "撤销成功", Toast.LENGTH_LONG).show();
                            // On success the dialog closes, the static refresh flag on
                            // AcBottomTabPhone is set, and the host switches via goNear; the host
                            // must be AcBottomTabPhone.
                            dismiss();
                            AcBottomTabPhone.refreshPublis = true;

                            ((AcBottomTabPhone) context).goNear();
                        } else {
                            if (errcode == Constants.ERROR_CODE_RE_LOGIN) {
                                Intent intent = new Intent();
                                intent.setClass(context, AcLogin.class);
                                context.startActivity(intent);
                            } else {
                                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                    }
                }
            };
            withdrawTask.executeOnExecutor(Executors.newCachedThreadPool(), null, null, null);
        }
    }

    // 当页面停止的时候取消所有的异步任务
    @Override
    protected void onStop() {
        // cancel(true) also interrupts a request thread that is still running, and a cancelled
        // task never reaches onPostExecute, so no view is touched after the dialog stops.
        super.onStop();
        if (getDataTask != null) {
            getDataTask.cancel(true);
        }
        if (likeTask != null) {
            likeTask.cancel(true);
        }
        if (callTask != null) {
            callTask.cancel(true);
        }
        if (withdrawTask != null) {
            withdrawTask.cancel(true);
        }
    }

    /**
     * Parses result again as JSON and reads data.tradeId, which optInt turns into 0 when it is
     * absent. It then sets call_click true and the trade id on the host AcBottomTabPhone. A
     * missing data object throws a JSONException that is printed, leaving the host unchanged and
     * the return value 0.
     */
    private int displayDialogAfterCall(String result){

        int tradeId = 0;
        try {
            JSONObject object = new JSONObject(result);
            JSONObject dataObj = object.getJSONObject("data");
            tradeId = dataObj.optInt("tradeId");
            ((AcBottomTabPhone) context).call_click = true;
            ((AcBottomTabPhone) context).tradeId = tradeId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tradeId;
    }
}
