/*
 * Binds UserInfo entries into common_item_user rows for FragmentRelation in a reduced form that
 * hides the sex icon, enter arrow, description text, icon background and new badge. getView fills
 * each row from a cached RelationViewHolder, sets the level badge, name and avatar, and shows an
 * add icon only for some relationState codes. Tapping that icon calls the fragment's follow with
 * the row's position.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.fragment.detail.FragmentRelation;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

public final class RelationAdapter extends BaseAdapter {
	/**
	 * Package-visible so RelationItemClickListener can reach the fragment.
	 */
	FragmentRelation fragment;
	private LayoutInflater inflater;
	private ListImageLoader imageLoader;
	
	private List items;
	/**
	 * Scratch reference to the user being bound, replaced on every getView call.
	 */
	private UserInfo item;
	
	private RelationViewHolder viewHolder;
	
	public RelationAdapter(FragmentRelation fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
		// A single loader, built from the fragment's activity, serves every row.
		imageLoader = new ListImageLoader(fragment.getActivity());
	}
	
	@Override
	public final int getCount() {
		// A null list and an empty list both give zero rows.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_item_user, null);
			viewHolder = new RelationViewHolder(this, (byte) 0);
			viewHolder.background = (RelativeLayout) convertView.findViewById(R.id.useritem_relative_background);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.useritem_image_icon);
			viewHolder.iconBackground = (ImageView) convertView.findViewById(R.id.useritem_image_iconbg);
			viewHolder.vip = (ImageView) convertView.findViewById(R.id.useritem_image_vip);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.useritem_image_sex);
			viewHolder.name = (TextView) convertView.findViewById(R.id.useritem_text_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.useritem_text_content);
			
			viewHolder.enter = (ImageView) convertView.findViewById(R.id.useritem_image_enter);
			viewHolder.add = (ImageView) convertView.findViewById(R.id.useritem_image_add);		
			viewHolder.newBadge = (ImageView) convertView.findViewById(R.id.useritem_image_new);
			
			// Storing the holder in the row's tag lets a recycled convertView skip the lookups.
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (RelationViewHolder) convertView.getTag();
		}
		if (viewHolder.icon.getTag() == null) {
			viewHolder.icon.setTag(viewHolder.icon);
		}
		viewHolder.iconCopy = (ImageView) viewHolder.icon.getTag();
		item = (UserInfo) items.get(position);
		
		// These are hidden on every bind so the row shows only the icon, level badge, name and add
		// button, whatever state it arrives in.
		viewHolder.iconBackground.setVisibility(View.GONE);
		viewHolder.newBadge.setVisibility(View.GONE);
		viewHolder.sex.setVisibility(View.GONE);
		viewHolder.enter.setVisibility(View.GONE);
		viewHolder.content.setVisibility(View.GONE);
		
		viewHolder.background.setBackgroundResource(R.drawable.list_selector_blue);
		
		// level 0 hides the badge; 1 shows the blue one, and any other value shows the red one.
		if (item.level == 0) {
			viewHolder.vip.setVisibility(View.GONE);
		}else {
			viewHolder.vip.setVisibility(View.VISIBLE);
		}
		viewHolder.vip.setImageResource(item.level == 1 ? R.drawable.user_bluev : R.drawable.user_redv);
		
		viewHolder.name.setText(item.nickname);
		// The placeholder goes in first so a recycled row does not keep the previous user's avatar
		// until displayImage sets the new one.
		viewHolder.iconCopy.setImageBitmap(AppConstants.placeholderBitmap);
		imageLoader.displayImage(item.avatarUrl, viewHolder.iconCopy);
		
		viewHolder.add.setImageResource(R.drawable.item_right_menu_add_icon);
		
		// The add button shows only when relationState is null, "0010" or "0012"; otherwise nothing
		// takes its place.
		if (item.relationState != null && !item.relationState.equals("0010") && !item.relationState.equals("0012")) {
			viewHolder.add.setVisibility(View.GONE);
		}else {
			viewHolder.add.setVisibility(View.VISIBLE);
		}
		
		// A new listener on every bind ties the click to this row's current position rather than
		// the one a recycled view held before.
		viewHolder.add.setOnClickListener(new RelationItemClickListener(this, position));
		return convertView;
	}
	
	@Override
	public final void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	public final void setInfoList(List items) {
		this.items = items;
		super.notifyDataSetChanged();
	}
}
