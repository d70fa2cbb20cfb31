/*
 * Adapts a list of MsgVO messages to a ListView: getView reuses recycled rows through a ViewHolder
 * kept in the row's tag and restyles each one from its message's read flag. Count and items are
 * read straight from the list handed to the constructor, so that list must be non-null.
 */
package com.melletra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.vo.MsgVO;

import java.util.List;

/**
 * binds MsgVO rows to msg_list_item; the list passed in is kept as given, so removing from it
 * shows after notifyDataSetChanged. A message whose isRead is "N" shows as unread.
 */
public class MsgListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<MsgVO> datas;

    public MsgListAdapter(Context context, List<MsgVO> datas) {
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
        // Ids follow the position, so they shift when a row is removed: after removing row 0, the
        // former row 1 reports id 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent for its layout params but not attached, since the
            // ListView adds the row itself.
            convertView = inflater.inflate(R.layout.msg_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            // The holder rides on the row so a recycled row skips the three findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MsgVO vo = datas.get(position);
        holder.tv_title.setText(vo.getTitle());
        holder.tv_date.setText(vo.getUpdateDateStr());

        // both looks are set every time because a recycled row keeps the last one
        if ("N".equalsIgnoreCase(vo.getIsRead())) {
            // Unread means the unread icon with a bold black title; the other branch restores the
            // normal weight and the gray3 colour.
            holder.iv_icon.setImageResource(R.drawable.icon_mail_unread);
            holder.tv_title.setTypeface(null, Typeface.BOLD);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iv_icon.setImageResource(R.drawable.icon_mail_read);
            holder.tv_title.setTypeface(null, Typeface.NORMAL);
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.gray3));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_icon;
        TextView tv_title;
        TextView tv_date;
    }
}
