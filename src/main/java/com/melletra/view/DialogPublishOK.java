/*
 * Shows a dialog built from the dialog_publish_ok layout, with a text line formatted from the
 * given hp string and a back-home button. The constructor loads the layout and wires the button
 * once. A click on that button runs the optional caller listener first, then asks the hosting
 * activity to go home, then dismisses the dialog.
 */
package com.melletra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.phone.AcBottomTabPhone;

public class DialogPublishOK extends Dialog implements View.OnClickListener {

    /**
     * Kept so the click handler can cast it to AcBottomTabPhone, so the dialog must be created
     * with that activity as its context or the cast throws ClassCastException.
     */
    private Context context;
    private TextView tv_back_home;
    /**
     * Optional caller hook; while it is null a click only navigates home and dismisses.
     */
    private OnClickListener onClickListenerImpl;
    private TextView tv_hp;
    private String hp;

    public DialogPublishOK(Context context, String hp) {
        super(context, R.style.ynDialog);
        this.context = context;
        this.hp = hp;
        // The back key cannot close the dialog, so the back-home button is its way out.
        setCancelable(false);
        this.initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_publish_ok);
        this.tv_back_home = (TextView) findViewById(R.id.tv_back_home);
        this.tv_hp = (TextView) findViewById(R.id.tv_hp);
        tv_back_home.setOnClickListener(this);
        // hp is passed as the format argument of label_hp_cost2, so that string resource decides
        // where it appears.
        this.tv_hp
                .setText(context.getResources().getString(R.string.label_hp_cost2, this.hp));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_home:
                if (onClickListenerImpl != null) {
                    onClickListenerImpl.onClick(v);
                }
                ((AcBottomTabPhone)this.context).goHome();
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
