/*
 * Bare two-button dialog: the constructor only inflates the layout and gives btn_no a default
 * action, and callers fill in the public fields.
 */
package com.melletra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melletra.R;

/**
 * Yes/no dialog. Callers set the question in title_exit and a listener on btn_yes; btn_no closes
 * the dialog until a caller gives it another listener.
 */
public class DialogYN extends Dialog {

    /**
     * Public so callers can set the text and listeners directly after construction.
     */
    public TextView title_exit;
    public TextView btn_yes;
    public TextView btn_no;

    public DialogYN(Context context) {
        super(context, R.style.ynDialog);
        setContentView(R.layout.dialog_yn);
        title_exit = (TextView) findViewById(R.id.title_exit);
        btn_yes = (TextView) findViewById(R.id.btn_yes);
        btn_no = (TextView) findViewById(R.id.btn_no);
        // Default action only. A caller that sets its own listener on btn_no replaces this one, so
        // that listener must dismiss the dialog itself if it should close.
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
