/*
 * Holds one notice row's content area, icon, avatar, type icon and its time, new, name and song
 * texts.
 */
package com.cytaren.app.model.adapter.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class NoticeViewHolder {
    LinearLayout contentLayout;
    ImageView icon;
    ImageView avatar;
    ImageView typeIcon;
    TextView timeText;
    TextView newText;
    TextView nameText;
    TextView songText;
}
