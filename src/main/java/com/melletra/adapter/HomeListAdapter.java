/*
 * Fills a list view with AdsVO entries, one home_list_item row each, reusing rows through a
 * ViewHolder kept in the row's tag. For each row it picks a title, shows the description and type
 * label, and colors the label by the entry's type code. The list passed to the constructor is kept
 * by reference, so getCount and getView always read its current contents.
 */
package com.melletra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.utils.CommonUtils;
import com.melletra.vo.AdsVO;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<AdsVO> datas;

    private OnClickListener onClickListenerImpl;

    public HomeListAdapter(Context context, List<AdsVO> datas) {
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
        // The id is just the position, so ids do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row pays for inflation and the findViewById lookups; a recycled row gets
        // its holder back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.home_list_item, parent, false);
            holder = new ViewHolder();
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_des = (TextView) convertView.findViewById(R.id.tv_des);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.ll_msg = (LinearLayout) convertView.findViewById(R.id.ll_msg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdsVO adsVO = datas.get(position);

        String userName = adsVO.getNickName();
        // A null or empty nickname falls back to the text CommonUtils.encodeMobileNum builds from
        // the mobile number.
        if (TextUtils.isEmpty(userName)) {
            userName = CommonUtils.encodeMobileNum(adsVO.getMobileNum());
        }

        holder.tv_username.setText(userName);
        holder.tv_des.setText(adsVO.getDes());
        holder.tv_type.setText(adsVO.getTypeStr());

        // Type B keeps the name chosen above; S and every other value, null included since
        // equalsIgnoreCase(null) is false, replace it with the keyword. Each branch sets the label
        // color because a recycled row still holds the color of the item it showed before.
        if ("B".equalsIgnoreCase(adsVO.getType())) {
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.red1));
            holder.tv_username.setText(userName);
        } else if ("S".equalsIgnoreCase(adsVO.getType())) {
            holder.tv_username.setText(adsVO.getKeyword());
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.red1));
        } else {
            holder.tv_username.setText(adsVO.getKeyword());
            holder.tv_type.setTextColor(context.getResources().getColor(R.color.bg_yellow1));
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
        LinearLayout ll_msg;
        TextView tv_type;
        TextView tv_username;
        TextView tv_des;

    }
}
