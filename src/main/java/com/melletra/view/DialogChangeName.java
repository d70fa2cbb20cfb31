/*
 * Dialog that collects a new nickname and hands it to a listener the caller supplies. On a submit
 * tap, an entry that is blank after trimming shows a toast and keeps the dialog open. Otherwise
 * the untrimmed text goes into the clicked view's tag, the listener is called with that view if
 * one is set, and the dialog closes.
 */
package com.melletra.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;

public class DialogChangeName extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tv_submit;
    private OnClickListener onClickListenerImpl;
    private EditText tv_nickname;

    public DialogChangeName(Context context) {
        super(context, R.style.ynDialog);
        this.context = context;
        setCancelable(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_changename);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_nickname = (EditText) findViewById(R.id.tv_nickname);
        tv_submit.setOnClickListener(this);
    }

    /**
     * Caller's callback; the nickname is read from v.getTag() as a String.
     */
    public interface OnClickListener{
        public void onClick(View v);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_submit:
                if(TextUtils.isEmpty(tv_nickname.getText().toString().trim())){
                    Toast.makeText(context, "昵称不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Stores the text exactly as typed, surrounding spaces included, although only
                    // the trimmed text was checked; for example, " Bo " passes and is passed on
                    // with its spaces.
                    v.setTag(tv_nickname.getText().toString());
                    if(onClickListenerImpl != null)
                        onClickListenerImpl.onClick(v);
                    dismiss();
                }
                break;
        }

    }

    public OnClickListener getOnClickListenerImpl() {
        return onClickListenerImpl;
    }

    public void setOnClickListenerImpl(OnClickListener onClickListenerImpl) {
        this.onClickListenerImpl = onClickListenerImpl;
    }
}
