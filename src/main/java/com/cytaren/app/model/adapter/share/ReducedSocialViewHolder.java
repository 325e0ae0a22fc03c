/*
 * Holds the background, icon and label views of one row in the shorter share menu.
 */
package com.cytaren.app.model.adapter.share;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ReducedSocialViewHolder {
    RelativeLayout background;
    ImageView icon;
    TextView name;
}
