/*
 * Lists TicketVO entries as ticket_list_item rows with a title and a status button. The state code
 * picks the button's text and color, and only state "1" makes the button clickable, forwarding the
 * tap to the listener set through setOnClickListenerImpl. The button carries its TicketVO as tag,
 * so that listener can tell which ticket was tapped.
 */
package com.melletra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.vo.TicketVO;

import java.util.List;

public class TicketListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<TicketVO> datas;

    private OnClickListener onClickListenerImpl;

    public TicketListAdapter(Context context, List<TicketVO> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ticket_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_getticket = (TextView) convertView.findViewById(R.id.tv_getticket);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TicketVO vo = datas.get(position);
        holder.tv_title.setText(vo.getTitle());
        holder.tv_getticket.setTag(vo);
        // a recycled row may still carry the claim listener of an earlier ticket
        holder.tv_getticket.setOnClickListener(null);
        // State "1" is claimable and gets red text and a click listener; "2" shows as claimed and
        // any other value, null included, as expired, both in gray and with no listener thanks to
        // the reset above.
        if ("1".equalsIgnoreCase(vo.getState())) {
            holder.tv_getticket.setText("点击领取");
            holder.tv_getticket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so one set after the rows are
                    // bound still receives taps; with none set the tap does nothing.
                    if (onClickListenerImpl != null) {
                        onClickListenerImpl.onClick(v);
                    }
                }
            });
            holder.tv_getticket.setTextColor(context.getResources().getColor(R.color.red1));
        } else if ("2".equalsIgnoreCase(vo.getState())) {
            holder.tv_getticket.setText("已领取");
            holder.tv_getticket.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            holder.tv_getticket.setText("已过期");
            holder.tv_getticket.setTextColor(Color.parseColor("#8a8a8a"));
        }
        return convertView;
    }

    public OnClickListener getOnClickListenerImpl() {
        return onClickListenerImpl;
    }

    public void setOnClickListenerImpl(OnClickListener onClickListenerImpl) {
        this.onClickListenerImpl = onClickListenerImpl;
    }

    public static interface OnClickListener {
        public void onClick(View view);
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_getticket;

    }
}
