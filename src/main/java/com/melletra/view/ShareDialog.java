/*
 * Share chooser that sends one fixed web page through the IWXAPI passed in, picking the target
 * from the tapped icon.
 */
package com.melletra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.utils.Constants;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Shares Constants.SHARE_URL with Constants.SHARE_TITLE through api: iv_wechat to a chat,
 * iv_friend to moments, tv_cancel just closes. A tap on a target toasts the outcome and closes.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Supplied by the caller; this class only registers it and sends through it.
     */
    private IWXAPI api;

    public ShareDialog(Context context, IWXAPI api) {
        super(context, R.style.ynDialog);
        this.context = context;
        this.api = api;
        setContentView(R.layout.dialog_share);
        findViewById(R.id.iv_wechat).setOnClickListener(this);
        findViewById(R.id.iv_friend).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, and only the three views wired in the constructor route
        // clicks here.
        switch (v.getId()) {
            case R.id.iv_wechat:
                share(false);
                break;
            case R.id.iv_friend:
                share(true);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    private void share(boolean toTimeline) {
        // registerApp runs before every send, so the dialog works whether or not the caller has
        // already registered the api.
        api.registerApp(Constants.APP_ID);
        boolean sent = api.sendWebPage(Constants.SHARE_URL, Constants.SHARE_TITLE, toTimeline);
        // The toast follows only the boolean sendWebPage returned, and the dialog closes after it
        // for both outcomes.
        Toast.makeText(context, sent ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
