/*
 * Caches the background, icon and title views of one UserSceneAdapter row for reuse when the row
 * is recycled.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class UserSceneHolder {
    final UserSceneAdapter owner;
    RelativeLayout layout;
    ImageView sceneImage;
    TextView nameText;

    private UserSceneHolder(UserSceneAdapter adapter) {
        this.owner = adapter;
    }

    UserSceneHolder(UserSceneAdapter adapter, byte b) {
        this(adapter);
    }
}
