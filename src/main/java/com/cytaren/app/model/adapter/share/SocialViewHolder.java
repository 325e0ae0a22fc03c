/*
 * Holds the background, icon and label views of one row in the full share menu.
 */
package com.cytaren.app.model.adapter.share;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class SocialViewHolder {
    RelativeLayout background;
    ImageView icon;
    TextView name;
}
