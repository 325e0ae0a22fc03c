/*
 * Binds a plain list of UserInfo entries into common_item_user rows with no fragment behind it.
 * Each row shows the enter arrow, never the add button or new badge, and the adapter sets no click
 * handler. setInfoList supplies the list and refreshes, and getView fills each row from a cached
 * UserViewHolder and starts the avatar load.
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
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

import java.util.List;

public final class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ListImageLoader imageLoader;
	private List items;
	/**
	 * Scratch reference to the user being bound, replaced on every getView call.
	 */
	private UserInfo item;
	private UserViewHolder viewHolder;

	public UserListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
		// The loader is built from the application context, since this adapter holds no fragment
		// or activity.
		imageLoader = new ListImageLoader(CytarenApplication.getAppContext());
	}

	@Override
	public final int getCount() {
		// A null list and an empty list both give zero rows.
		return items != null && items.size() > 0 ? items.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// Returns the position, not the UserInfo at it.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position , View convertView ,ViewGroup parent){
		viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_item_user, null);
			viewHolder = new UserViewHolder(this, (byte) 0);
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
			viewHolder = (UserViewHolder) convertView.getTag();
		}
		if (viewHolder.icon.getTag() == null) {
			viewHolder.icon.setTag(viewHolder.icon);
		}
		viewHolder.iconCopy = (ImageView) viewHolder.icon.getTag();
		item = (UserInfo) items.get(position);
		
		// Visibility is fixed on every bind, so a row that was inflated or recycled in any state
		// ends up with only the enter arrow as its action.
		viewHolder.iconBackground.setVisibility(View.GONE);
		viewHolder.newBadge.setVisibility(View.GONE);
		viewHolder.add.setVisibility(View.GONE);
		viewHolder.enter.setVisibility(View.VISIBLE);
		
		viewHolder.background.setBackgroundResource(R.drawable.list_selector_blue);
		
		// sex 0 picks the male icon, and any other value picks the female one.
		viewHolder.sex.setImageResource(item.sex == 0 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
		
		// level 0 hides the badge; 1 shows the blue one, and any other value shows the red one.
		if (item.level == 0) {
			viewHolder.vip.setVisibility(View.GONE);
		}else {
			viewHolder.vip.setVisibility(View.VISIBLE);
		}
		viewHolder.vip.setImageResource(item.level == 1 ? R.drawable.user_bluev : R.drawable.user_redv);
		
		viewHolder.name.setText(item.nickname);
		viewHolder.content.setText(item.levelDesc);
		// The placeholder goes in first so a recycled row does not keep the previous user's avatar
		// until displayImage sets the new one.
		viewHolder.iconCopy.setImageBitmap(AppConstants.placeholderBitmap);
		imageLoader.displayImage(item.avatarUrl, viewHolder.iconCopy);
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
