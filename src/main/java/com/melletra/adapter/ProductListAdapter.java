/*
 * Lists ProductVO entries as hp_list_item rows with a name and a price button, and tracks one
 * selected row by position. Tapping a row's price area stores that position, asks the list to
 * redraw so the filled red style moves to it, then passes the tapped view to the listener set
 * through setOnClickListenerImpl, if any. The tapped view carries its ProductVO as tag, so the
 * listener can read which product was chosen.
 */
package com.melletra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melletra.R;
import com.melletra.vo.ProductVO;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    List<ProductVO> datas;

    /**
     * -1 means nothing is selected; the value is a position, so it stays on the same index if the
     * list contents change.
     */
    private int selectedIndex = -1;
    private OnClickListener onClickListenerImpl;

    public ProductListAdapter(Context context, List<ProductVO> datas) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hp_list_item, parent, false);
            holder = new ViewHolder();
            holder.mTxtHp = (TextView) convertView.findViewById(R.id.tv_hp);
            holder.mTxtPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.mRlPrice = (RelativeLayout) convertView.findViewById(R.id.rl_price);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductVO vo = datas.get(position);
        holder.mTxtHp.setText(vo.getName());
        // For a price of 6 this shows "￥ 6 元".
        holder.mTxtPrice.setText("￥ "+vo.getPrice() + " 元");
        holder.mRlPrice.setTag(vo);
        // Both styles are set on every bind so a recycled row never keeps the selected look of
        // another position.
        if (position == selectedIndex) {
            holder.mTxtPrice.setBackgroundResource(R.drawable.bg_btn_red);
            holder.mTxtPrice.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.mTxtPrice.setBackgroundResource(R.drawable.bg_border_red);
            holder.mTxtPrice.setTextColor(context.getResources().getColor(R.color.red1));
        }

        // A new listener is attached on each bind, replacing the one a recycled row held, so the
        // captured position always matches the row's current item.
        holder.mRlPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = position;
                ProductListAdapter.this.notifyDataSetChanged();

                if (onClickListenerImpl != null) {
                    onClickListenerImpl.onClick(v);
                }
            }
        });
        return convertView;
    }

    public OnClickListener getOnClickListenerImpl() {
        return onClickListenerImpl;
    }

    public void setOnClickListenerImpl(OnClickListener onClickListenerImpl) {
        this.onClickListenerImpl = onClickListenerImpl;
    }

    public interface OnClickListener {
        public void onClick(View view);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the index; the rows change at the next getView, such as after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    class ViewHolder {
        RelativeLayout mRlPrice;
        TextView mTxtHp;
        TextView mTxtPrice;
    }
}
