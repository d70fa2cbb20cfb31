/*
 * Shows a dialog built from the dialog_reg_ok layout with a single login button. A click on that
 * button runs the optional caller listener and then dismisses the dialog. The dialog does no
 * navigation itself, so any follow-up action has to go in the listener.
 */
package com.melletra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melletra.R;

public class DialogRegOK extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_login;
    /**
     * Null until the caller sets it; while unset, a click just closes the dialog.
     */
    private OnClickListener onClickListenerImpl;

    public DialogRegOK(Context context) {
        super(context, R.style.ynDialog);
        this.context = context;
        // The back key cannot close the dialog, so the login button is its way out.
        setCancelable(false);
        this.initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_reg_ok);
        this.tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                if (onClickListenerImpl != null) {
                    onClickListenerImpl.onClick(v);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public OnClickListener getOnClickListenerImpl() {
        return onClickListenerImpl;
    }

    public void setOnClickListenerImpl(OnClickListener onClickListenerImpl) {
        this.onClickListenerImpl = onClickListenerImpl;
    }

    public interface OnClickListener {
        void onClick(View v);
    }
}
