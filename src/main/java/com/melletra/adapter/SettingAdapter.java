/*
 * Shows a fixed four-entry settings menu as me_list_item rows with only an icon and a name. The
 * constructor builds the entries, getView puts each row's MenuVO in the tag of its rl_menu view,
 * and onClick reads that tag back to show the menu id in a toast.
 */
package com.melletra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletra.R;
import com.melletra.vo.MenuVO;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends BaseAdapter  implements View.OnClickListener{
    private Context context;
    private LayoutInflater inflater;
    List<MenuVO> datas;

    private OnClickListener onClickListenerImpl;

    @Override
    public void onClick(View v) {
        // Works only on a view whose tag is a MenuVO, as getView sets on rl_menu; another tag
        // fails the cast and a null one throws on getMenuId.
        MenuVO menuvo = (MenuVO) v.getTag();
        int id = menuvo.getMenuId();
        Toast.makeText(context, id + "", Toast.LENGTH_SHORT).show();

        switch (id) {


        }
    }

    public SettingAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        initMenu();
    }

    /**
     * Ids run 100 to 400 in display order; the list is rebuilt on every construction, so each
     * adapter holds its own.
     */
    private  void initMenu(){
        datas = new ArrayList<>();
         MenuVO vo = new MenuVO(100,"帮助页面", R.drawable.icon_help,"Y");
         datas.add(vo);

         vo = new MenuVO(200,"意见反馈", R.drawable.icon_feebback,"Y");
         datas.add(vo);

         vo = new MenuVO(300,"检查更新", R.drawable.icon_update,"Y");
         datas.add(vo);

         vo = new MenuVO(400,"关于邻易享", R.drawable.icon_about,"Y");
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
            // Reuses the me_list_item layout but binds only icon, name and rl_menu; the layout's
            // other views are left untouched here.
            convertView = inflater.inflate(R.layout.me_list_item, parent, false);
            holder = new ViewHolder();
            holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.rl_menu = (RelativeLayout) convertView.findViewById(R.id.rl_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuVO menuVO = datas.get(position);
        holder.iv_icon.setImageResource(menuVO.getImageId());
        holder.tv_name.setText(menuVO.getMenuName());

        // The tag lets a click handler on rl_menu recover the menu entry without knowing the
        // position.
        holder.rl_menu.setTag(menuVO);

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
        RelativeLayout rl_menu;
    }

}
