/*
 * Caches the views of one PublicSceneAdapter row, including the album view that getView also uses
 * as the cover target.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class PublicSceneHolder {
    final PublicSceneAdapter owner;
    RelativeLayout layout;
    ImageView coverImage;
    ImageView albumImage;
    TextView songText;
    TextView singerText;
    TextView auditionText;

    private PublicSceneHolder(PublicSceneAdapter adapter) {
        this.owner = adapter;
    }

    /**
     * Ignores its byte argument and delegates to the private constructor.
     */
    PublicSceneHolder(PublicSceneAdapter adapter, byte b) {
        this(adapter);
    }
}
