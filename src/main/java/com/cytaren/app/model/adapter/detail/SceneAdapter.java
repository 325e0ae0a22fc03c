/*
 * Backs a two-position list of scene tiles, each position filling one row layout of up to eight
 * icon-and-caption tiles. The constructor builds two parallel lists: sceneItems holds twelve
 * Product entries (id plus title) and iconIds holds twelve drawables, and index i of each belongs
 * to the same tile. getView maps position 0 onto indices 0 to 7 across all eight tiles and
 * position 1 onto indices 8 to 11 across the top four. Each tile gets its own listener class,
 * which reads sceneItems at a fixed index through the package-visible fields, dismisses the
 * fragment's scene popup and launches SceneDialogActivity.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

public final class SceneAdapter extends BaseAdapter
{
    /**
     * Package-visible so each tile listener can call dismissScenePopup on it before launching the
     * scene dialog.
     */
    FragmentPlayer fragment;
    /**
     * Used only by getView to inflate the row layout when no recycled row is passed in.
     */
    private LayoutInflater inflater;
    /**
     * Only the constructor touches this: it is reassigned to a fresh Product before each entry is
     * filled and added, and ends up pointing at the last entry (id 36).
     */
    private Product currentItem;
    /**
     * Twelve entries in a fixed order; the listeners hard-code indices into this list, so
     * inserting, removing or reordering entries changes which scene each tile opens.
     * Package-visible for those listeners.
     */
    List sceneItems;
    /**
     * Drawable resource ids parallel to sceneItems: iconIds.get(i) is the icon for
     * sceneItems.get(i), so both lists must be edited together.
     */
    private List iconIds;

    /**
     * Entries are appended, so list index equals insertion order; for example the fifth entry
     * added (id 29) sits at index 4, the index ReadSceneListener reads.
     */
    public SceneAdapter(FragmentPlayer sceneSelectFragment, LayoutInflater layoutInflater)
    {
        fragment = sceneSelectFragment;
        inflater = layoutInflater;
        sceneItems = new ArrayList();
        iconIds = new ArrayList();
        currentItem = new Product();
        currentItem.id = 12;
        currentItem.title = "\u8D77\u5E8A";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 13;
        currentItem.title = "\u8FD0\u52A8";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 14;
        currentItem.title = "\u5728\u8DEF\u4E0A";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 11;
        currentItem.title = "\u5DE5\u4F5C";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 29;
        currentItem.title = "\u9605\u8BFB";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 18;
        currentItem.title = "\u4E0B\u5348\u8336";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 26;
        currentItem.title = "\u805A\u4F1A";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 30;
        currentItem.title = "XXOO";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 24;
        currentItem.title = "\u7761\u89C9";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 34;
        currentItem.title = "\u4F60\u542C\u70ED\u699C";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 35;
        currentItem.title = "\u6700\u65B0\u52A8\u6001";
        sceneItems.add(currentItem);
        currentItem = new Product();
        currentItem.id = 36;
        currentItem.title = "\u670B\u53CB\u5708";
        sceneItems.add(currentItem);
        // Icons follow the same order as the entries above, pairing for example index 2 (id 14)
        // with home_road and index 11 (id 36) with home_new.
        iconIds.add(Integer.valueOf(R.drawable.home_wakeup));
        iconIds.add(Integer.valueOf(R.drawable.home_sport));
        iconIds.add(Integer.valueOf(R.drawable.home_road));
        iconIds.add(Integer.valueOf(R.drawable.home_work));
        iconIds.add(Integer.valueOf(R.drawable.home_read));
        iconIds.add(Integer.valueOf(R.drawable.home_tea));
        iconIds.add(Integer.valueOf(R.drawable.home_party));
        iconIds.add(Integer.valueOf(R.drawable.home_ooxx));
        iconIds.add(Integer.valueOf(R.drawable.home_sleep));
        iconIds.add(Integer.valueOf(R.drawable.home_top100));
        iconIds.add(Integer.valueOf(R.drawable.home_weixing));
        iconIds.add(Integer.valueOf(R.drawable.home_new));
    }

    /**
     * Fixed at two regardless of list sizes: position 0 shows eight entries and position 1 four,
     * covering indices 0 to 11, so any entry added beyond index 11 is never shown.
     */
    public final int getCount()
    {
        return 2;
    }

    /**
     * Returns the position boxed as an Integer rather than a Product, so getItem yields 0 or 1,
     * not scene data.
     */
    public final Object getItem(int position)
    {
        return Integer.valueOf(position);
    }

    /**
     * Ids are simply the positions, 0 or 1.
     */
    public final long getItemId(int position)
    {
        return position;
    }

    /**
     * Inflates the row once and caches its sixteen views in a SceneTileHolder stored as the tag; a
     * recycled row reuses that holder.
     */
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        SceneTileHolder holder;
        if(convertView == null)
        {
            // Inflating with a null parent means the list's layout parameters are not applied to
            // the row's root view.
            convertView = inflater.inflate(R.layout.detail_player_scene_item, null);
            holder = new SceneTileHolder(this, (byte)0);
            holder.topOneImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_topone);
            holder.topTwoImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_toptwo);
            holder.topThreeImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_topthree);
            holder.topFourImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_topfour);
            holder.bottomOneImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_bottomone);
            holder.bottomTwoImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_bottomtwo);
            holder.bottomThreeImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_bottomthree);
            holder.bottomFourImage = (ImageView)convertView.findViewById(R.id.sceneitem_image_bottomfour);
            holder.topOneText = (TextView)convertView.findViewById(R.id.sceneitem_text_topone);
            holder.topTwoText = (TextView)convertView.findViewById(R.id.sceneitem_text_toptwo);
            holder.topThreeText = (TextView)convertView.findViewById(R.id.sceneitem_text_topthree);
            holder.topFourText = (TextView)convertView.findViewById(R.id.sceneitem_text_topfour);
            holder.bottomOneText = (TextView)convertView.findViewById(R.id.sceneitem_text_bottomone);
            holder.bottomTwoText = (TextView)convertView.findViewById(R.id.sceneitem_text_bottomtwo);
            holder.bottomThreeText = (TextView)convertView.findViewById(R.id.sceneitem_text_bottomthree);
            holder.bottomFourText = (TextView)convertView.findViewById(R.id.sceneitem_text_bottomfour);
            // The else branch casts getTag straight back to SceneTileHolder, so a recycled row
            // must always carry the holder set here.
            convertView.setTag(holder);
        } else
        {
            holder = (SceneTileHolder)convertView.getTag();
        }
        // Every bind rewrites all sixteen views and attaches a new listener to each tile, because
        // a recycled row may last have shown the other position; here tile k, counted across the
        // top row then the bottom row, takes index k.
        if(position == 0)
        {
            // setBackgroundResource puts the icon in the view's background, not its image source.
            holder.topOneImage.setBackgroundResource(((Integer)iconIds.get(0)).intValue());
            holder.topOneText.setText(((Product)sceneItems.get(0)).title);
            holder.topOneImage.setOnClickListener(new WakeupSceneListener(this));
            holder.topTwoImage.setBackgroundResource(((Integer)iconIds.get(1)).intValue());
            holder.topTwoText.setText(((Product)sceneItems.get(1)).title);
            holder.topTwoImage.setOnClickListener(new SportSceneListener(this));
            holder.topThreeImage.setBackgroundResource(((Integer)iconIds.get(2)).intValue());
            holder.topThreeText.setText(((Product)sceneItems.get(2)).title);
            holder.topThreeImage.setOnClickListener(new RoadSceneListener(this));
            holder.topFourImage.setBackgroundResource(((Integer)iconIds.get(3)).intValue());
            holder.topFourText.setText(((Product)sceneItems.get(3)).title);
            holder.topFourImage.setOnClickListener(new WorkSceneListener(this));
            holder.bottomOneImage.setBackgroundResource(((Integer)iconIds.get(4)).intValue());
            holder.bottomOneText.setText(((Product)sceneItems.get(4)).title);
            holder.bottomOneImage.setOnClickListener(new ReadSceneListener(this));
            holder.bottomTwoImage.setBackgroundResource(((Integer)iconIds.get(5)).intValue());
            holder.bottomTwoText.setText(((Product)sceneItems.get(5)).title);
            holder.bottomTwoImage.setOnClickListener(new TeaSceneListener(this));
            holder.bottomThreeImage.setBackgroundResource(((Integer)iconIds.get(6)).intValue());
            holder.bottomThreeText.setText(((Product)sceneItems.get(6)).title);
            holder.bottomThreeImage.setOnClickListener(new PartySceneListener(this));
            holder.bottomFourImage.setBackgroundResource(((Integer)iconIds.get(7)).intValue());
            holder.bottomFourText.setText(((Product)sceneItems.get(7)).title);
            holder.bottomFourImage.setOnClickListener(new OoxxSceneListener(this));
            // A row recycled from page 1 comes with its bottom four tiles gone.
            holder.bottomOneImage.setVisibility(View.VISIBLE);
            holder.bottomTwoImage.setVisibility(View.VISIBLE);
            holder.bottomThreeImage.setVisibility(View.VISIBLE);
            holder.bottomFourImage.setVisibility(View.VISIBLE);
        } else
        if(position == 1)
        {
            // Only the top four tiles carry entries here: topOne shows index 8 (id 24) and topFour
            // index 11 (id 36).
            holder.topOneImage.setBackgroundResource(((Integer)iconIds.get(8)).intValue());
            holder.topOneText.setText(((Product)sceneItems.get(8)).title);
            holder.topOneImage.setOnClickListener(new SleepSceneListener(this));
            holder.topTwoImage.setBackgroundResource(((Integer)iconIds.get(9)).intValue());
            holder.topTwoText.setText(((Product)sceneItems.get(9)).title);
            holder.topTwoImage.setOnClickListener(new Top100SceneListener(this));
            holder.topThreeImage.setBackgroundResource(((Integer)iconIds.get(10)).intValue());
            holder.topThreeText.setText(((Product)sceneItems.get(10)).title);
            holder.topThreeImage.setOnClickListener(new WeixingSceneListener(this));
            holder.topFourImage.setBackgroundResource(((Integer)iconIds.get(11)).intValue());
            holder.topFourText.setText(((Product)sceneItems.get(11)).title);
            holder.topFourImage.setOnClickListener(new NewSceneListener(this));
            // The bottom four tiles drop out of the layout and their captions are blanked, since no
            // entries remain for them.
            holder.bottomOneImage.setVisibility(View.GONE);
            holder.bottomOneText.setText("");
            holder.bottomTwoImage.setVisibility(View.GONE);
            holder.bottomTwoText.setText("");
            holder.bottomThreeImage.setVisibility(View.GONE);
            holder.bottomThreeText.setText("");
            holder.bottomFourImage.setVisibility(View.GONE);
            holder.bottomFourText.setText("");
        }
        // A position other than 0 or 1 would fall through both branches and return the row
        // unchanged; getCount keeps positions to 0 and 1.
        return convertView;
    }

    /**
     * Only forwards to BaseAdapter, which tells attached views to rebind through getView; the
     * lists themselves are built once in the constructor.
     */
    public final void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }


}
