/*
 * Adapts search-result AdsVO rows to a ListView, recycling rows through a ViewHolder. Each row
 * shows the keyword, a type label coloured by supply or need, the description, the like count and,
 * when the reply carried one, a distance tip in metres or kilometres.
 */
package com.melletra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.vo.AdsVO;

import java.util.List;
import java.util.Locale;

/**
 * binds search results (AdsVO rows) to search_ads_item; a null list counts as empty
 */
public class SearchAdsListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<AdsVO> datas;

    public SearchAdsListAdapter(Context context, List<AdsVO> datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the ListView never calls getItem or getView and they
        // need no null check of their own.
        return datas == null ? 0 : datas.size();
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
            convertView = inflater.inflate(R.layout.search_ads_item, parent, false);
            holder = new ViewHolder();
            holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_tip = (TextView) convertView.findViewById(R.id.tv_tip);
            holder.tv_like_count = (TextView) convertView.findViewById(R.id.tv_like_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdsVO vo = datas.get(position);
        holder.tv_keyword.setText(vo.getKeyword());
        holder.tv_type.setText(vo.getTypeStr());
        // supply in red, need in yellow, as on the home list
        if ("S".equalsIgnoreCase(vo.getType())) {
            // Type "S" is red1; every other type, null included, falls to bg_yellow1.
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.red1));
        } else {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.bg_yellow1));
        }
        holder.tv_des.setText(vo.getDes());
        // Appending "" turns the count into a String for setText.
        holder.tv_like_count.setText(vo.getGotLikeCount() + "");

        // the parser leaves NaN when the reply has no distance; the distance is taken as metres
        double distance = vo.getDistance();
        if (Double.isNaN(distance)) {
            // Visibility is set in both branches because a recycled row may carry the other state.
            holder.tv_tip.setVisibility(View.GONE);
        } else {
            holder.tv_tip.setVisibility(View.VISIBLE);
            // Below 1000 the metres are rounded to a whole number, e.g. 356.4 gives "356m"; from
            // 1000 up one decimal of kilometres is shown, e.g. 1234 gives "1.2km".
            if (distance < 1000) {
                holder.tv_tip.setText(Math.round(distance) + "m");
            } else {
                // Locale.US keeps the decimal point a dot whatever the device locale.
                holder.tv_tip.setText(String.format(Locale.US, "%.1fkm", distance / 1000));
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_keyword;
        TextView tv_type;
        TextView tv_des;
        TextView tv_tip;
        TextView tv_like_count;
    }
}
