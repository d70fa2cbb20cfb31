/*
 * PopupWindow that shows a view the caller builds as a dropdown; its width is given in dp and
 * converted to pixels, and its height wraps the content.
 */
package com.melletra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melletra.utils.DeviceUtil;

public class DialogDropdown extends PopupWindow {

    private Context context;
    private LayoutInflater layoutInflater;

    public DialogDropdown(Context context) {
        this.context = context;
    }

    public DialogDropdown(Context context,View view,int width) {
        this.context = context;

        setWidth(DeviceUtil.dip2px(context, width));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a non-null transparent background, lets a
        // touch outside or the back key dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(view);
    }

    private interface ItemOnclickListener{
        public void onClick(View v);
    }

}
