/*
 * Shows a list of Product records as scene rows, each with an icon and a title, on alternating
 * backgrounds. Rows before position 9 take their icon from the product's drawableIndex. Later rows
 * alternate between two custom icons by position. setInfoList stores the list and rebinds, and
 * recycled rows reuse the UserSceneHolder kept as their tag.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.Product;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class UserSceneAdapter extends BaseAdapter {
    private Product currentInfo;
    private LayoutInflater inflater;
    private UserSceneHolder holder;
    /**
     * Expected to hold Product objects; getView casts each element it reads.
     */
    private List infoList;
    private List iconList;

    public UserSceneAdapter(LayoutInflater layoutInflater) {
        inflater = layoutInflater;
        // Indices 0 to 8 are the built-in scene icons, chosen by Product.drawableIndex. Indices 9 and 10
        // are the odd and even custom icons, chosen by position.
        iconList = new ArrayList();
        iconList.add(Integer.valueOf(R.drawable.scene_icon_wakeup_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_onroad_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_work_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_tea_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_reading_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_sport_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_party_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_ooxx_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_sleep_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_custom_odd_100x100));
        iconList.add(Integer.valueOf(R.drawable.scene_icon_custom_even_100x100));
    }

    /**
     * A null or empty list gives 0 rows, so getView is not called while infoList is null.
     */
    public final int getCount() {
        return (infoList == null || infoList.size() <= 0) ? 0 : infoList.size();
    }

    /**
     * Returns the position itself, boxed, not the Product at that position.
     */
    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.detail_user_item_scene, null);
            holder = new UserSceneHolder(this, (byte) 0);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.usersceneitem_relative_background);
            holder.sceneImage = (ImageView) convertView.findViewById(R.id.usersceneitem_image_scene);
            holder.nameText = (TextView) convertView.findViewById(R.id.usersceneitem_text_scene);
            convertView.setTag(holder);
        } else {
            holder = (UserSceneHolder) convertView.getTag();
        }
        currentInfo = (Product) infoList.get(position);
        // Even rows get the white selector and odd rows the gray one.
        holder.layout.setBackgroundResource(position % 2 == 0 ? R.drawable.list_selector_white : R.drawable.list_selector_gray);
        // The first nine rows are the built-in scenes, later rows alternate the custom icons.
        if (position < 9) {
            // Here the icon comes from drawableIndex, not from position, so it must be 0 to 10 or get
            // throws.
            holder.sceneImage.setBackgroundResource(((Integer) iconList.get(currentInfo.drawableIndex)).intValue());
        } else {
            // Example: position 9 is odd and gets index 9, position 10 gets index 10, and position
            // 11 gets index 9 again.
            holder.sceneImage.setBackgroundResource(position % 2 != 0 ? ((Integer) iconList.get(9)).intValue() : ((Integer) iconList.get(10)).intValue());
        }
        // The title is set on every bind, so a recycled view never keeps the title of an earlier
        // row.
        holder.nameText.setText(currentInfo.title);
        return convertView;
    }

    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the list by reference and rebinds the rows.
     */
    public final void setInfoList(List list) {
        infoList = list;
        notifyDataSetChanged();
    }
}
