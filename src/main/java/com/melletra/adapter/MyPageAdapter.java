/*
 * Shows a fixed menu of four MenuVO entries, built in the constructor, as me_list_item rows with
 * an icon, a name, an unread badge and divider lines. getView stores each row's MenuVO in the tag
 * of its rl_menu view, and onClick reads it back from there to show the menu id in a toast.
 * setDatas swaps the list that getCount and getView read, so the menu can be replaced after
 * construction.
 */
package com.melletra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.utils.DeviceUtil;
import com.melletra.vo.MenuVO;

import java.util.ArrayList;
import java.util.List;

public class MyPageAdapter extends BaseAdapter  implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    List<MenuVO> datas;

    private OnClickListener onClickListenerImpl;

    @Override
    public void onClick(View v) {
        // The clicked view must carry a MenuVO tag, as getView gives rl_menu; any other tag fails
        // the cast and a missing tag throws on getMenuId.
        MenuVO menuvo = (MenuVO) v.getTag();
        int id = menuvo.getMenuId();
        Toast.makeText(context, id + "", Toast.LENGTH_SHORT).show();

        switch (id) {


        }
    }

    public MyPageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initMenu();
    }

    /**
     * Entries get ids 100, 200, 300 and 400 in display order, so position 0 holds id 100.
     */
    private  void initMenu(){
        datas = new ArrayList<>();
         MenuVO vo = new MenuVO(100,"我的消息", R.drawable.icon_msg,"Y");
         datas.add(vo);

         vo = new MenuVO(200,"我的发布", R.drawable.icon_myads,"Y");
         datas.add(vo);

         vo = new MenuVO(300,"我的体力", R.drawable.icon_hp,"Y");
         datas.add(vo);

         vo = new MenuVO(400,"我的交易", R.drawable.icon_trade,"Y");
         datas.add(vo);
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
            convertView = inflater.inflate(R.layout.me_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_unread = (TextView) convertView.findViewById(R.id.tv_unread);
            holder.rl_menu = (RelativeLayout) convertView.findViewById(R.id.rl_menu);
            holder.v_line = convertView.findViewById(R.id.v_line);
            holder.v_line_top  = convertView.findViewById(R.id.v_line_top);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuVO menuVO = datas.get(position);
        holder.iv_icon.setImageResource(menuVO.getImageId());
        holder.tv_name.setText(menuVO.getMenuName());
        // A count above zero shows the badge with the number, so 3 shows "3"; zero or less hides
        // it with GONE so it takes no space. Setting visibility either way keeps a recycled row
        // from showing an old badge.
        if (menuVO.getUnreadCount() > 0) {
            holder.tv_unread.setVisibility(View.VISIBLE);
            holder.tv_unread.setText(menuVO.getUnreadCount() + "");
        } else {
            holder.tv_unread.setVisibility(View.GONE);
        }

        holder.rl_menu.setTag(menuVO);

        // Every row but the last indents its bottom divider by 40 dp, while the last runs full
        // width; with the four default entries, positions 0 to 2 get 40 dp and position 3 gets 0.
        // The params object is changed in place, and both branches set it because rows are
        // recycled.
        if (position != getCount() - 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.v_line.getLayoutParams();
            params.leftMargin = DeviceUtil.dip2px(context, 40);
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.v_line.getLayoutParams();
            params.leftMargin = DeviceUtil.dip2px(context, 0);
        }

         // Only the first row shows the top divider; the others hide it, again so a recycled first
         // row does not leave it visible elsewhere.
         if (position == 0 ) {
             holder.v_line_top.setVisibility(View.VISIBLE);
         } else {
             holder.v_line_top.setVisibility(View.GONE);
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
        ImageView iv_icon;
        TextView tv_name;
        TextView tv_unread;
        public  View v_line;
        RelativeLayout rl_menu;
        public  View v_line_top;
    }

    public List<MenuVO> getDatas() {
        return datas;
    }

    public void setDatas(List<MenuVO> datas) {
        this.datas = datas;
    }
}
