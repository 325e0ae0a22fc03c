/*
 * Holds the background, icon and title views of one scene row in the share dialog.
 */
package com.cytaren.app.model.adapter.share;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class SceneViewHolder {
    RelativeLayout background;
    ImageView icon;
    TextView name;
}
