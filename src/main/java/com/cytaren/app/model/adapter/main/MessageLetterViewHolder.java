/*
 * Holds one letter row's background, icon and name, time and content texts; avatar is filled from
 * the icon's tag.
 */
package com.cytaren.app.model.adapter.main;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class MessageLetterViewHolder {
    RelativeLayout background;
    ImageView icon;
    ImageView avatar;
    TextView nameText;
    TextView timeText;
    TextView contentText;
}
