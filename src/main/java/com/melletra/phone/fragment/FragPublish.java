/*
 * Drives a multi-step screen for publishing or editing one ad: a step for choosing a paid validity
 * period, a tip step for users who still have a live ad, and a keyword and description form that
 * is sent to the server. On load the view is built and the notice text and period cells are
 * filled. Then either a history ad is prefilled, or the user's ads are fetched so that the first
 * unexpired one becomes activeAdsVO and decides which step shows. The step panels are switched
 * only by toggling visibility, while selectedVo, costHp, leftDay and type carry the user's choices
 * between steps. The public static flags, activeAdsVO and the global Constants.userVO (HP balance,
 * publish expiry) are shared state read at each decision, and the network tasks stop once the
 * fragment is detached.
 */
package com.melletra.phone.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.phone.AcBuyHp;
import com.melletra.utils.CommonUtils;
import com.melletra.utils.Constants;
import com.melletra.utils.DeviceUtil;
import com.melletra.utils.HTTPRequestHelper;
import com.melletra.utils.HTTPResponseParser;
import com.melletra.utils.LogUtil;
import com.melletra.view.DialogDropdown;
import com.melletra.view.DialogPublishOK;
import com.melletra.view.DialogYN;
import com.melletra.vo.AdsVO;
import com.melletra.vo.PeriodVO;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class FragPublish extends Fragment {
    private static String TAG = FragPublish.class.getSimpleName();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Argument key that onCreateView reads from getArguments(), so the fragment must be created
     * with an arguments Bundle or that call throws a NullPointerException.
     */
    public static final String KEY = "KEY";
    /**
     * Each AsyncTask field holds the latest run of its request, so a new call can cancel one that
     * is still pending before starting another.
     */
    private AsyncTask getALLMyAdsAsyncTask;
    private AsyncTask submitTask;
    private RelativeLayout rl_read;
    private RelativeLayout rl_supply;
    private RelativeLayout rl_require;
    private RelativeLayout title_layout;
    private ImageView iv_supply;
    private ImageView iv_require;
    private LinearLayout ll_back;
    private LinearLayout ll_step1;
    private LinearLayout ll_step2;
    private LinearLayout ll_step3;
    private LinearLayout ll_validdate;
    private LinearLayout ll_tip;
    private LinearLayout ll_tip2;
    private TextView tv_cost_hp;
    private TextView tv_left_days;
    private LinearLayout ll_publish;
    private TextView tv_left_days2;
    private TextView tv_next1;
    private EditText txt_keyword;
    private EditText txt_des;
    private TextView tv_term;
    private AsyncTask publishAdsAsyncTask;
    private ImageView img_back;
    private TextView label_title;
    /**
     * These flags and activeAdsVO are public static, so they outlive any one fragment instance and
     * are read whenever the view is created or reloaded; editHistoryAds clears both flags, and
     * getALLMyAds clears isClickEditAds after using it.
     */
    public static boolean isEditFromHistory = false;
    public static boolean isClickEditAds = false;
    /**
     * The ad the screen treats as current; getALLMyAds resets it to null and then sets it to the
     * first unexpired ad, with historyId forced to 0.
     */
    public static AdsVO activeAdsVO;
    private TextView tv_popularkey;
    private TextView tv_next2;
    private DialogDropdown mHotkeyPopWindow;
    private DialogPublishOK dialogPublishOK;
    private AdsVO adsVO;
    /**
     * Period cell the user picked; null means none, which blocks tv_next1 and, when publishing has
     * expired, also blocks doPublish.
     */
    private PeriodVO selectedVo;
    /**
     * Days-left text: a period description after a cell is chosen, or the formatted publish expiry
     * date after upateLeftDay; it starts as "0".
     */
    private String leftDay = "0";
    /**
     * Ad type sent to publishAds: "S" by default and after rl_supply is tapped, "N" after
     * rl_require, or copied from activeAdsVO when editing.
     */
    private String type = "S";
    /**
     * HP the chosen period will deduct, taken from its related value; forced to 0 when an active
     * ad exists or an ad is being edited, and shown in tv_cost_hp and in the success dialog.
     */
    private int costHp = 0;
    /**
     * Period options; each PeriodVO supplies the cell label (getDes), the value sent as addDays
     * (getKey) and the HP cost (getRelatedValue).
     */
    private List<PeriodVO> dataList = Constants.VALID_DATE_LIST;


    /**
     * Captures the hosting activity as context and builds an inflater from it; initHotKeyPopup
     * depends on this inflater, so onCreate must run before onCreateView, which the Fragment
     * lifecycle ensures.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
    }

    /**
     * Views must be bound by initView before editHistoryAds or getALLMyAds run, since both switch
     * step panels and fill text fields.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        String key = this.getArguments().getString(KEY);
        View topView = inflater.inflate(R.layout.fg_publish_1, container, false);
        initHotKeyPopup();
        initView(topView);
        // A history edit uses the activeAdsVO that is already set and makes no network call;
        // otherwise the user's ads are fetched and the result picks the step.
        if (isEditFromHistory) {
            editHistoryAds();
        } else {
            getALLMyAds();
        }

        return topView;
    }

    private void initView(View view) {
        rl_read = (RelativeLayout) view.findViewById(R.id.rl_read);
        rl_supply = (RelativeLayout) view.findViewById(R.id.rl_supply);
        rl_require = (RelativeLayout) view.findViewById(R.id.rl_require);

        iv_supply = (ImageView) view.findViewById(R.id.iv_supply);
        iv_require = (ImageView) view.findViewById(R.id.iv_require);

        ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
        img_back = (ImageView) view.findViewById(R.id.img_back);
        title_layout = (RelativeLayout) view.findViewById(R.id.title_layout);
        ll_step1 = (LinearLayout) view.findViewById(R.id.ll_step1);
        ll_step2 = (LinearLayout) view.findViewById(R.id.ll_step2);
        ll_step3 = (LinearLayout) view.findViewById(R.id.ll_step3);
        ll_publish = (LinearLayout) view.findViewById(R.id.ll_publish);
        ll_validdate = (LinearLayout) view.findViewById(R.id.ll_validdate);
        ll_tip = (LinearLayout) view.findViewById(R.id.ll_tip);
        ll_tip2 = (LinearLayout) view.findViewById(R.id.ll_tip2);
        txt_keyword = (EditText) view.findViewById(R.id.txt_keyword);
        txt_des = (EditText) view.findViewById(R.id.txt_des);

        tv_left_days2 = (TextView) view.findViewById(R.id.tv_left_days2);
        tv_popularkey = (TextView) view.findViewById(R.id.tv_popularkey);
        tv_cost_hp = (TextView) view.findViewById(R.id.tv_cost_hp);
        tv_left_days = (TextView) view.findViewById(R.id.tv_left_days);
        tv_next1 = (TextView) view.findViewById(R.id.tv_next1);
        tv_next2 = (TextView) view.findViewById(R.id.tv_next2);

        label_title = (TextView) view.findViewById(R.id.label_title);
        tv_term = (TextView) view.findViewById(R.id.tv_term);


        label_title.setText("发布广告");

        // Supply is preselected to match the default type "S".
        iv_require.setVisibility(View.GONE);
        iv_supply.setVisibility(View.VISIBLE);
        // The HP line shows the user's current HP and costHp; both parts are refreshed later by
        // the period cells and by refreshMyHp.
        tv_cost_hp.setText(context.getResources().getString(R.string.label_hp_cost1, String.valueOf(Constants.userVO.getHp()), String.valueOf(costHp)));


        initWidgetEvent();
        getPublishNotice();
        initDays();

    }


    /**
     * One shared listener handles every clickable control and dispatches on the view id.
     */
    private void initWidgetEvent() {
        tv_next1.setOnClickListener(onClickListener);
        tv_next2.setOnClickListener(onClickListener);
        ll_back.setOnClickListener(onClickListener);
        title_layout.setOnClickListener(onClickListener);
        ll_publish.setOnClickListener(onClickListener);
        tv_popularkey.setOnClickListener(onClickListener);
        rl_supply.setOnClickListener(onClickListener);
        rl_require.setOnClickListener(onClickListener);

    }

    /**
     * Builds the hot keyword dropdown once, with one row per entry in Constants.HOT_KEYWORD_LIST;
     * each row appends its word to txt_keyword.
     */
    private void initHotKeyPopup() {
        View rootview = layoutInflater.inflate(R.layout.popup_dropdown, null);
        LinearLayout view = (LinearLayout) rootview.findViewById(R.id.ll_hotkey);
        for (String str : Constants.HOT_KEYWORD_LIST) {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.spinner_item_layout, null);
            textView.setText(str);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String originalString = txt_keyword.getText().toString();
                    TextView tmp = (TextView) v;

                    // The check is a substring test, so a word already contained in the text is
                    // skipped and the popup stays open; e.g. with text "ab", tapping "a" changes
                    // nothing.
                    if (originalString.contains(tmp.getText().toString())) {

                    } else {
                        // Words are comma separated: text "A" plus a tap on "B" gives "A,B", while
                        // an empty field gets just "B".
                        if(!TextUtils.isEmpty(originalString)){
                            originalString = originalString+",";
                        }
                        String finalString = originalString + tmp.getText().toString();
                        // An over-long result is rejected with a toast and the field keeps its old
                        // text, but the popup still closes.
                        if(finalString.length() > Constants.MAX_KEY_WORD_LEN){
                            Toast.makeText(context, "关键字长度不能超过18位", Toast.LENGTH_LONG).show();
                        }else{
                            txt_keyword.setText(finalString);
                        }


                        if (mHotkeyPopWindow != null && mHotkeyPopWindow.isShowing()) {
                            mHotkeyPopWindow.dismiss();
                        }
                    }
                }
            });
            view.addView(textView);
        }
        mHotkeyPopWindow = new DialogDropdown(context, rootview, 95);


    }


    /**
     * Lays out one 60dp square cell per period in a single row, spaced evenly across the screen
     * width minus 15dp of padding on each side.
     */
    private void initDays() {
        // Called again on every load, so the row is emptied before the periods are added.
        ll_validdate.removeAllViews();
        int totalwidth = Constants.DEVICE_WIDTH - DeviceUtil.dip2px(context, 15f) * 2;
        // The gap assumes four cells and five gaps; e.g. with 15dp=30px, 60dp=120px and a 1080px
        // screen, totalwidth is 1020 and div is (1020-480)/5 = 108px.
        int div = (totalwidth - DeviceUtil.dip2px(context, 60f) * 4) / 5;
        // With fewer cells the gaps widen so the row stays centred: three cells give (1020-360)/4
        // = 165px, and an empty list divides by 1 and adds no cells.
        if (dataList.size() < 4) {
            div = (totalwidth - DeviceUtil.dip2px(context, 60f) * dataList.size()) / (dataList.size() + 1);
        }

        for (int n = 0; n < dataList.size(); n++) {
            PeriodVO vo = dataList.get(n);
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(DeviceUtil.dip2px(context, 60f), DeviceUtil.dip2px(context, 60f));
            // Every cell gets the gap on its left, and the last cell also gets it on its right,
            // which closes the row.
            lParams.setMargins(div, 0, 0, 0);
            if (n == dataList.size() - 1)
                lParams.setMargins(div, 0, div, 0);
            textView.setLayoutParams(lParams);
            textView.setTextColor(context.getResources().getColor(R.color.black));
            textView.setTextSize(16f);
            textView.setGravity(Gravity.CENTER);
            textView.setText(vo.getDes());
            // The PeriodVO is stored in the tag so the click handler can read it back.
            textView.setTag(vo);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TextView tmp = (TextView) v;
                    // All cells are cleared first, so exactly one stays highlighted.
                    resetView();

                    selectedVo = (PeriodVO) tmp.getTag();
                    // Choosing a period sets both the HP cost and the days-left text and refreshes
                    // the HP line; hasValidateAds runs this same code through performClick.
                    costHp = selectedVo.getRelatedValue();
                    tmp.setBackgroundResource(R.drawable.icon_round_yellow);
                    tmp.setTextColor(context.getResources().getColor(R.color.white));
                    tv_cost_hp.setText(context.getResources().getString(R.string.label_hp_cost1, String.valueOf(Constants.userVO.getHp()), String.valueOf(costHp)));
                    leftDay = selectedVo.getDes();
                    tv_left_days.setText(leftDay);
                }

            });
            ll_validdate.addView(textView);
        }

    }

    /**
     * Each step panel is shown or hidden here by visibility alone; switching steps fetches
     * nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_popularkey:
                    // Toggles the hot keyword popup; showAsDropDown relies on initHotKeyPopup
                    // having built it in onCreateView.
                    if (mHotkeyPopWindow != null && mHotkeyPopWindow.isShowing()) {
                        mHotkeyPopWindow.dismiss();
                    } else {
                        mHotkeyPopWindow.showAsDropDown(v, -5, DeviceUtil.dip2px(context, 5f));
                    }
                    break;
                // Goes back from step 2 to step 1 so a new period can be picked.
                case R.id.ll_back:
                    ll_back.setVisibility(View.GONE);
                    ll_step1.setVisibility(View.VISIBLE);
                    ll_step2.setVisibility(View.GONE);
                    break;
                case R.id.tv_next1:
                    // Step 1 cannot advance without a chosen period, and a period that costs more
                    // HP than the user holds opens the top-up dialog instead of step 3.
                    if (selectedVo == null) {
                        String errorMsg = context.getResources().getString(R.string.error_empty, context.getResources().getString(R.string.label_valid_period));
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        int hp = selectedVo.getRelatedValue();
                        if (hp > Constants.userVO.getHp()) {
                            showTopupDialog();
                        } else {
                            rl_read.setVisibility(View.GONE);
                            ll_step1.setVisibility(View.GONE);
                            ll_step2.setVisibility(View.GONE);
                            ll_step3.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                // Step 2 goes straight to the form and copies the days-left text into its second
                // label.
                case R.id.tv_next2:
                    rl_read.setVisibility(View.GONE);
                    ll_step2.setVisibility(View.GONE);
                    ll_step3.setVisibility(View.VISIBLE);
                    tv_left_days2.setText(leftDay);
                    break;
                case R.id.rl_supply:
                    type = "S";
                    iv_require.setVisibility(View.GONE);
                    iv_supply.setVisibility(View.VISIBLE);
                    break;
                case R.id.rl_require:
                    type = "N";
                    iv_require.setVisibility(View.VISIBLE);
                    iv_supply.setVisibility(View.GONE);
                    break;
                case R.id.ll_publish:
                    doPublish();
                    break;
                case R.id.title_layout:
                    // An ad found by getALLMyAds always has historyId 0, so with such an ad the
                    // title always returns to step 2, whatever the expiry flag says.
                    if (activeAdsVO != null && (activeAdsVO.getHistoryId() == 0 || !Constants.userVO.isPulishExp())) {
                        // if user has valid ads, show step 2
                        rl_read.setVisibility(View.VISIBLE);
                        ll_step1.setVisibility(View.GONE);
                        ll_step2.setVisibility(View.VISIBLE);
                        ll_step3.setVisibility(View.GONE);
                        ll_back.setVisibility(View.GONE);


                    } else {
                        // if user has expired ads, SHOW select dates
                        rl_read.setVisibility(View.VISIBLE);
                        ll_step1.setVisibility(View.VISIBLE);
                        ll_step2.setVisibility(View.GONE);
                        ll_step3.setVisibility(View.GONE);
                    }
                    break;

            }
        }
    };

    /**
     * Restores every period cell to the unselected look; each child of ll_validdate is assumed to
     * be a TextView built by initDays.
     */
    private void resetView() {
        for (int i = 0; i < ll_validdate.getChildCount(); i++) {
            TextView textView = (TextView) ll_validdate.getChildAt(i);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    /**
     * Without a publish expiry date, leftDay keeps its previous value, either "0" or the
     * description of the last chosen period.
     */
    private void upateLeftDay() {


        if (Constants.userVO.getPublishexpiredDate() != null) {
            leftDay = CommonUtils.formatDisplayTime(Constants.userVO.getPublishexpiredDate());
        }

        tv_left_days.setText(leftDay);
        tv_left_days2.setText(leftDay);
    }

    /**
     * Chooses the starting step after ads load: with no active ad or with expired publishing, a
     * new paid period is needed (step 1); otherwise the free step 2 is shown with tips.
     */
    private void hasValidateAds() {
        if (activeAdsVO == null || Constants.userVO.isPulishExp()) {
            // Selection and cost are cleared first so a stale period is never charged.
            selectedVo = null;
            costHp = 0;
            ll_tip.setVisibility(View.GONE);
            ll_tip2.setVisibility(View.GONE);
            rl_read.setVisibility(View.VISIBLE);
            ll_step1.setVisibility(View.VISIBLE);
            ll_step2.setVisibility(View.GONE);
            ll_step3.setVisibility(View.GONE);
            ll_back.setVisibility(View.GONE);
            initDays();
            resetView();
            // Only the first cell is clicked, which runs its listener to select the first period
            // and set costHp; with no cells nothing is selected and selectedVo stays null.
            for (int i = 0; i < ll_validdate.getChildCount(); i++) {
                TextView textView = (TextView) ll_validdate.getChildAt(i);
                if (i == 0) {
                    textView.performClick();
                    return;
                }

            }

        } else {
            // With a live ad the tips are shown and no period is chosen, so costHp stays at the 0
            // set by getALLMyAds.
            ll_tip.setVisibility(View.VISIBLE);
            ll_tip2.setVisibility(View.VISIBLE);
            upateLeftDay();

            ll_step1.setVisibility(View.GONE);
            rl_read.setVisibility(View.VISIBLE);
            ll_step2.setVisibility(View.VISIBLE);
            ll_step3.setVisibility(View.GONE);
            ll_back.setVisibility(View.GONE);

        }

    }

    /**
     * Opens the form directly to edit the active ad at no HP cost and prefills type, keyword and
     * description; with no active ad the form keeps whatever it already held.
     */
    private void editAds() {
        upateLeftDay();
        costHp = 0;
        ll_step3.setVisibility(View.VISIBLE);
        rl_read.setVisibility(View.GONE);
        ll_step1.setVisibility(View.GONE);
        ll_step2.setVisibility(View.GONE);

        if (activeAdsVO != null) {
            type = activeAdsVO.getType();

            // Any type other than "S" (case ignored) shows the require mark, while type keeps the
            // value as given.
            if ("S".equalsIgnoreCase(activeAdsVO.getType())) {
                iv_require.setVisibility(View.GONE);
                iv_supply.setVisibility(View.VISIBLE);
            } else {
                iv_require.setVisibility(View.VISIBLE);
                iv_supply.setVisibility(View.GONE);
            }

            txt_keyword.setText(activeAdsVO.getKeyword());
            txt_des.setText(activeAdsVO.getDes());
        }


    }

    /**
     * Same expired branch as hasValidateAds, but with a usable ad it skips the tip step and goes
     * straight to the form.
     */
    private void hasValidateAdsForHistoryEdit() {
        if (activeAdsVO == null || Constants.userVO.isPulishExp()) {
            selectedVo = null;
            costHp = 0;
            ll_tip.setVisibility(View.GONE);
            ll_tip2.setVisibility(View.GONE);
            rl_read.setVisibility(View.VISIBLE);
            ll_step1.setVisibility(View.VISIBLE);
            ll_step2.setVisibility(View.GONE);
            ll_step3.setVisibility(View.GONE);
            ll_back.setVisibility(View.GONE);
            initDays();
            resetView();
            for (int i = 0; i < ll_validdate.getChildCount(); i++) {
                TextView textView = (TextView) ll_validdate.getChildAt(i);
                if (i == 0) {
                    textView.performClick();
                    return;
                }

            }

        } else {
            upateLeftDay();

            ll_step3.setVisibility(View.VISIBLE);
            rl_read.setVisibility(View.GONE);
            ll_step1.setVisibility(View.GONE);
            ll_step2.setVisibility(View.GONE);

        }

    }

    /**
     * The prefill happens after the step is chosen, and both static flags are then cleared so the
     * next load takes the normal fetch path.
     */
    private void editHistoryAds() {
        hasValidateAdsForHistoryEdit();
        if (activeAdsVO != null) {
            type = activeAdsVO.getType();

            if ("S".equalsIgnoreCase(activeAdsVO.getType())) {
                iv_require.setVisibility(View.GONE);
                iv_supply.setVisibility(View.VISIBLE);
            } else {
                iv_require.setVisibility(View.VISIBLE);
                iv_supply.setVisibility(View.GONE);
            }

            txt_keyword.setText(activeAdsVO.getKeyword());
            txt_des.setText(activeAdsVO.getDes());
        }
        isClickEditAds = false;
        isEditFromHistory = false;


    }

    /**
     * Fetches the user's ads, picks the active one and then routes to editAds or hasValidateAds.
     */
    private void getALLMyAds() {

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so cancelling the
        // earlier run means only the newest result updates the screen.
        if (getALLMyAdsAsyncTask != null) {
            if (!getALLMyAdsAsyncTask.isCancelled()) {
                getALLMyAdsAsyncTask.cancel(true);
                getALLMyAdsAsyncTask = null;
            }
        }

        getALLMyAdsAsyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                CommonUtils.showProgressDialog(context, "");
            }

            @Override
            protected String doInBackground(Void... params) {
                return HTTPRequestHelper.getMyAds(Constants.userVO.getGuid());
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                CommonUtils.cancelProgressDialog();


                // The progress dialog is closed first; a detached fragment then stops here,
                // because the code below needs the activity's views and context.
                if (getActivity() == null) {
                    return;
                }

                Map<String, Object> dataMap = HTTPResponseParser.parseMyAdsResponse(result);

                if (dataMap != null) {
                    // When state is false the server's message in "error" is shown as a toast, and
                    // a null map means the response could not be parsed, so a network error is
                    // shown.
                    boolean state = (Boolean) dataMap.get("state");
                    String message = (String) dataMap.get("error");
                    Integer errcode = (Integer) dataMap.get("errcode");

                    if (state) {


                        // Cleared before scanning, so a list with no unexpired ad leaves no stale
                        // active ad.
                        activeAdsVO = null;
                        List<AdsVO> list = (List<AdsVO>) dataMap.get("adsList");
                        if (list != null && !list.isEmpty()) {
                            // the first ad that has not expired becomes the active one
                            for (Iterator<AdsVO> iterator = list.iterator(); iterator.hasNext(); ) {
                                AdsVO vo = iterator.next();
                                if (!vo.isExpireFlag()) {
                                    activeAdsVO = vo;
                                    // historyId 0 is the value the title_layout handler tests when
                                    // deciding to return to step 2.
                                    activeAdsVO.setHistoryId(0);
                                    break;
                                }

                            }
                        }
                        if (activeAdsVO != null) {
                            costHp = 0;//default 0
                        }

                        // isClickEditAds is one-shot: it is consumed here so a later reload picks
                        // the step the normal way.
                        if (isClickEditAds) {
                            editAds();
                            isClickEditAds = false;
                        } else {
                            hasValidateAds();
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                }

            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});

    }


    /**
     * Validates the form, checks the period and HP when publishing has expired, then publishes in
     * the background.
     */
    private void doPublish() {
        final String keyword = txt_keyword.getText().toString();
        final String des = txt_des.getText().toString();
        // The keyword is checked before the description, so only the first empty field is
        // reported.
        if (TextUtils.isEmpty(keyword)) {
            String errorMsg = context.getResources().getString(R.string.error_empty, context.getResources().getString(R.string.label_keyword));
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(des)) {
            String errorMsg = context.getResources().getString(R.string.error_empty, context.getResources().getString(R.string.label_des));
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
        } else {
            // A period and enough HP are required only when publishing has expired; with a live ad
            // the publish is sent without them.
            if (Constants.userVO.isPulishExp()) {
                if (selectedVo == null) {
                    String errorMsg = context.getResources().getString(R.string.error_empty, context.getResources().getString(R.string.label_valid_period));
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    int total = selectedVo.getRelatedValue();
                    if (total > Constants.userVO.getHp()) {
                        showTopupDialog();
                        return;
                    }
                }
            }

            if (publishAdsAsyncTask != null) {
                if (!publishAdsAsyncTask.isCancelled()) {
                    publishAdsAsyncTask.cancel(true);
                    publishAdsAsyncTask = null;
                }
            }

            publishAdsAsyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    CommonUtils.showProgressDialog(context, "");
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Empty addDays and deleteHp are sent unless publishing has expired; e.g. a
                    // period with key 30 and related value 100 sends "30" and "100".
                    String addDays = "";
                    String deleteHp = "";
                    if (Constants.userVO.isPulishExp()) {
                        addDays = String.valueOf(selectedVo.getKey());
                        deleteHp =  String.valueOf(selectedVo.getRelatedValue());
                    }
                    // ptime is the current device time formatted with Constants.sdf2.
                    String ptime = Constants.sdf2.format(new Date());

                    String reponseResult = HTTPRequestHelper.publishAds(type, ptime, keyword, des,  addDays, deleteHp);
                    Map<String, Object> dataMap = HTTPResponseParser.parsePublishAdsResponse(reponseResult);
                    if (dataMap != null) {
                        boolean state = (Boolean) dataMap.get("state");

                        // On success the user info is fetched and parsed on this same background
                        // thread, so that work finishes before onPostExecute runs.
                        if (state) {
                            String result = HTTPRequestHelper.getUserInfo(Constants.userVO.getGuid());
                            HTTPResponseParser.parseUserInfoResponse(result);
                            LogUtil.e(TAG, "isPulishExp:" + Constants.userVO.isPulishExp());
                        }

                    }
                    // The raw response is returned and parsed a second time in onPostExecute.
                    return reponseResult;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    CommonUtils.cancelProgressDialog();
                    if (getActivity() == null) {
                        return;
                    }

                    Map<String, Object> dataMap = HTTPResponseParser.parsePublishAdsResponse(result);

                    if (dataMap != null) {
                        boolean state = (Boolean) dataMap.get("state");
                        String message = (String) dataMap.get("error");
                        Integer errcode = (Integer) dataMap.get("errcode");

                        if (state) {

                                DialogPublishOK.OnClickListener onClickListener = new DialogPublishOK.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getALLMyAds();
                                    }
                                };
                                // The dialog shows costHp as chosen in this session, and its
                                // button reloads the ads so the screen reflects the new ad.
                                dialogPublishOK = new DialogPublishOK(context,String.valueOf(costHp));
                                dialogPublishOK.setOnClickListenerImpl(onClickListener);
                                dialogPublishOK.show();


                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, R.string.error_network_issue, Toast.LENGTH_LONG).show();
                    }

                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});
        }
    }

    /**
     * Loads the publish notice text into tv_term, without a progress dialog.
     */
    private void getPublishNotice() {

        if (submitTask != null) {
            if (!submitTask.isCancelled()) {
                submitTask.cancel(true);
                submitTask = null;
            }
        }

        submitTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                return HTTPRequestHelper.getPublishNotice();
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                if (getActivity() == null) {
                    return;
                }
                // The response string is shown as it is, with no parsing.
                tv_term.setText(result);


            }
        }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[]{null, null, null});

    }


    /**
     * Offers a top-up when the chosen period costs more HP than the user has: yes opens AcBuyHp,
     * and both buttons close the dialog.
     */
    private void showTopupDialog() {
        final DialogYN dialogYN = new DialogYN(context);
        dialogYN.title_exit.setText(R.string.error_lack_hp);
        dialogYN.btn_yes.setText("充值");
        dialogYN.btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, AcBuyHp.class);
                startActivity(intent);
                dialogYN.dismiss();
            }
        });
        dialogYN.btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogYN.dismiss();
            }
        });
        dialogYN.show();
    }

    /**
     * Forgets the active ad and reloads, so the step is chosen again from server data.
     */
    public void refreshPage() {
        activeAdsVO = null;
        ll_back.setVisibility(View.GONE);
        getALLMyAds();
    }

    /**
     * History edits reuse the preset activeAdsVO; otherwise the ad is cleared and reloaded, and
     * getALLMyAds calls editAds if isClickEditAds is set.
     */
    public void editPage() {
        if (isEditFromHistory) {
            editHistoryAds();
        } else {
            activeAdsVO = null;
            getALLMyAds();
        }
    }

    /**
     * Redraws the days-left labels and the HP line from the current Constants.userVO, keeping the
     * selected costHp.
     */
    public void refreshMyHp(){
        upateLeftDay();
        tv_cost_hp.setText(context.getResources().getString(R.string.label_hp_cost1, String.valueOf(Constants.userVO.getHp()), String.valueOf(costHp)));

    }
}
