/*
 * Adapts TradeVO trades to a ListView with a ViewHolder per recycled row. getView picks display
 * fallbacks for the partner and the ad, turns the trade state into a label through stateText, and
 * marks unread trades on the partner name; the list must be non-null since getCount reads its size
 * directly.
 */
package com.melletra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.utils.Constants;
import com.melletra.vo.TradeVO;

import java.util.List;

/**
 * binds TradeVO rows to trade_item: partner, ad keyword, date and how the trade went; a trade
 * whose isRead is "N" shows as unread
 */
public class TradeListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<TradeVO> datas;

    public TradeListAdapter(Context context, List<TradeVO> datas) {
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
            convertView = inflater.inflate(R.layout.trade_item, parent, false);
            holder = new ViewHolder();
            holder.tv_partner = (TextView) convertView.findViewById(R.id.tv_partner);
            holder.tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            // Cached so a recycled row reuses its four views.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row data is read fresh from the shared list on each call, so changes show after
        // notifyDataSetChanged.
        TradeVO vo = datas.get(position);
        // Shows the partner's nickname, or the partner's mobile when the nickname is null or
        // empty.
        holder.tv_partner.setText(TextUtils.isEmpty(vo.getTradeParterNickName())
                ? vo.getTradeParterMobile() : vo.getTradeParterNickName());
        // Keyword, else the ad title when the keyword is null or empty.
        holder.tv_keyword.setText(TextUtils.isEmpty(vo.getKeyWord()) ? vo.getTitle() : vo.getKeyWord());
        holder.tv_date.setText(vo.getTradeDateStr());
        holder.tv_status.setText(stateText(vo.getState()));

        // Unread trades get a bold red1 partner name; the else branch resets weight and colour
        // because rows are recycled.
        if ("N".equalsIgnoreCase(vo.getIsRead())) {
            holder.tv_partner.setTypeface(null, Typeface.BOLD);
            holder.tv_partner.setTextColor(context.getResources().getColor(R.color.red1));
        } else {
            holder.tv_partner.setTypeface(null, Typeface.NORMAL);
            holder.tv_partner.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }

    /**
     * F finished, FL finished with a like, L liked, D no deal, PF waiting for the outcome; any
     * other state is shown as it comes
     */
    private String stateText(String state) {
        // Matching ignores case, and a null state passes every check and is returned as null.
        if (Constants.TRADE_STATE_F.equalsIgnoreCase(state)) {
            return "已成交";
        } else if (Constants.TRADE_STATE_FL.equalsIgnoreCase(state)) {
            return "已成交并点赞";
        } else if (Constants.TRADE_STATE_L.equalsIgnoreCase(state)) {
            return "已点赞";
        } else if (Constants.TRADE_STATE_D.equalsIgnoreCase(state)) {
            return "未成交";
        } else if (Constants.TRADE_STATE_PF.equalsIgnoreCase(state)) {
            return "待确认";
        }
        // Unknown codes, e.g. a new state "X", are shown raw as "X".
        return state;
    }

    class ViewHolder {
        TextView tv_partner;
        TextView tv_keyword;
        TextView tv_date;
        TextView tv_status;
    }
}
