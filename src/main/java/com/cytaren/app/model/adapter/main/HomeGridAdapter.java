/*
 * Lays out a product list as a grid of rows with three cells each for the home screen list.
 * setInfoList stores the list and refreshes. getCount turns the item count into a row count.
 * getView maps row r to items 3r, 3r+1 and 3r+2 and binds each cell's title, an icon chosen by
 * item index, and a click listener that opens the scene dialog for that product. Row views are
 * recycled through a HomeGridViewHolder kept in each view's tag.
 */
package com.cytaren.app.model.adapter.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaren.app.bean.Product;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class HomeGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List infoList;
    private HomeGridViewHolder viewHolder;
    /**
     * Icons are indexed by item position, not by any product field, so item i gets entry i. The
     * list shown must hold at most twelve products, or the lookup in getView throws
     * IndexOutOfBoundsException.
     */
    private List iconIds;

    public HomeGridAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        this.iconIds = new ArrayList();
        this.iconIds.add(R.drawable.home_wakeup);
        this.iconIds.add(R.drawable.home_sport);
        this.iconIds.add(R.drawable.home_road);
        this.iconIds.add(R.drawable.home_work);
        this.iconIds.add(R.drawable.home_read);
        this.iconIds.add(R.drawable.home_tea);
        this.iconIds.add(R.drawable.home_party);
        this.iconIds.add(R.drawable.home_ooxx);
        this.iconIds.add(R.drawable.home_sleep);
        this.iconIds.add(R.drawable.home_top100);
        this.iconIds.add(R.drawable.home_weixing);
        this.iconIds.add(R.drawable.home_new);
    }

    @Override
    public int getCount() {
        // Rounds up so a partial last row still gets a row: 7 products give (7 + 2) / 3 = 3 rows,
        // and the last holds only item 6. A null or empty list gives 0 rows, so getView never
        // reads the list before setInfoList.
        return (infoList != null && infoList.size() > 0) ? (infoList.size() + 2) / 3
                : 0;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // UI赋值
        viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_home_item, null);
            viewHolder = new HomeGridViewHolder();
            // UI初始化
            viewHolder.moreLayout = (LinearLayout) convertView
                    .findViewById(R.id.homeitem_linear_more);
            viewHolder.leftIcon = (ImageView) convertView
                    .findViewById(R.id.homeitem_image_left);
            viewHolder.centerIcon = (ImageView) convertView
                    .findViewById(R.id.homeitem_image_center);
            viewHolder.rightIcon = (ImageView) convertView
                    .findViewById(R.id.homeitem_image_right);
            viewHolder.leftText = (TextView) convertView
                    .findViewById(R.id.homeitem_text_left);
            viewHolder.centerText = (TextView) convertView
                    .findViewById(R.id.homeitem_text_center);
            viewHolder.rightText = (TextView) convertView
                    .findViewById(R.id.homeitem_text_right);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeGridViewHolder) convertView.getTag();
        }

        final HomeGridViewHolder holder = viewHolder;
        Product currentItem = null;
        // For row 2 these are items 6, 7 and 8. The more area below is visible only on the last
        // row, where position + 1 equals getCount().
        final int leftPosition = position * 3 + 0;
        final int centerPosition = position * 3 + 1;
        final int rightPosition = position * 3 + 2;

        // 更多
        holder.moreLayout
                .setVisibility(((position + 1) == getCount()) ? View.VISIBLE
                        : View.GONE);

        // 左侧
        if (infoList.size() > leftPosition) {
            // Each cell is bound only if its index exists. A missing cell of a short last row is
            // emptied, since a recycled row still shows another row's items.
            currentItem = (Product) this.infoList.get(leftPosition);
            // For any row below getCount the left index 3r is within the list, so this branch
            // always runs and the left cell needs no reset branch.
            holder.leftText.setText(currentItem.title);
            holder.leftIcon.setImageResource((Integer) iconIds.get(leftPosition));
            // A new listener is made on each bind, so a recycled icon opens the product of its
            // current row.
            holder.leftIcon
                    .setOnClickListener(new HomeLeftClickListener(this, currentItem));
        }

        // 中间
        if (infoList.size() > centerPosition) {
            currentItem = (Product) this.infoList.get(centerPosition);
            holder.centerText.setText(currentItem.title);
            holder.centerIcon.setImageResource((Integer) iconIds.get(centerPosition));
            holder.centerIcon
                    .setOnClickListener(new HomeCenterClickListener(this, currentItem));
        } else {
            // With 7 products, row 2 takes this branch for index 7 and the matching one for index
            // 8. Removing the listener makes the empty icon do nothing on tap.
            holder.centerText.setText("");
            holder.centerIcon.setImageDrawable(null);
            holder.centerIcon.setOnClickListener(null);
        }

        // 右侧
        if (infoList.size() > rightPosition) {
            currentItem = (Product) this.infoList.get(rightPosition);
            holder.rightText.setText(currentItem.title);
            holder.rightIcon.setImageResource((Integer) iconIds.get(rightPosition));
            holder.rightIcon
                    .setOnClickListener(new HomeRightClickListener(this, currentItem));
        } else {
            holder.rightText.setText("");
            holder.rightIcon.setImageDrawable(null);
            holder.rightIcon.setOnClickListener(null);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the given list by reference and redraws. Changes made to that list later show only
     * after another notifyDataSetChanged.
     */
    public void setInfoList(List infoList) {
        this.infoList = infoList;
        super.notifyDataSetChanged();
    }

}
