/*
 * Adapts the user's AdsVO history to a ListView with the ViewHolder pattern: each row shows a
 * supply or require icon, a headline, the description and a status line. The backing list is the
 * caller's and must be non-null, as getCount reads its size directly.
 */
package com.melletra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.vo.AdsVO;

import java.util.List;

/**
 * binds the user's publish history (AdsVO rows) to my_ads_item; expired entries are greyed out
 */
public class MyAdsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<AdsVO> datas;

    public MyAdsListAdapter(Context context, List<AdsVO> datas) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_ads_item, parent, false);
            holder = new ViewHolder();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            // Cached on the row so recycled rows reuse the four looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdsVO vo = datas.get(position);
        // same icons as the active ad on AcMyPublish
        if ("S".equalsIgnoreCase(vo.getType())) {
            // Only type "S" gets the supply icon; any other type, null included, gets the require
            // icon, because equalsIgnoreCase is called on the literal.
            holder.iv_type.setImageResource(R.drawable.icon_supply);
        } else {
            holder.iv_type.setImageResource(R.drawable.icon_require);
        }
        // Headline falls back to the title when the keyword is null or empty, e.g. keyword "" and
        // title "Used bike" shows "Used bike".
        holder.tv_keyword.setText(TextUtils.isEmpty(vo.getKeyword()) ? vo.getTitle() : vo.getKeyword());
        holder.tv_des.setText(vo.getDes());

        // Status and keyword colours are set in both branches, so a recycled row that showed an
        // expired ad doesn't leave a live ad grey.
        if (vo.isExpireFlag()) {
            holder.tv_status.setText("已过期");
            holder.tv_status.setTextColor(context.getResources().getColor(R.color.gray3));
            holder.tv_keyword.setTextColor(context.getResources().getColor(R.color.gray3));
        } else {
            // Live rows say "valid" in red1 with a black keyword.
            holder.tv_status.setText("有效");
            holder.tv_status.setTextColor(context.getResources().getColor(R.color.red1));
            holder.tv_keyword.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView iv_type;
        TextView tv_keyword;
        TextView tv_des;
        TextView tv_status;
    }
}
