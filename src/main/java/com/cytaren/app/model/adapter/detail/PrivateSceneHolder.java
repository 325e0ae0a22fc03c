/*
 * Caches the views of one PrivateSceneAdapter row. It holds both the first-row layout and the song
 * layout, since a recycled view may show either one.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class PrivateSceneHolder {
    final PrivateSceneAdapter owner;
    RelativeLayout searchLayout;
    RelativeLayout dynamicLayout;
    ImageView lineImage;
    ImageView lineTopImage;
    ImageView lineBottomImage;
    ImageView playingImage;
    TextView songText;
    TextView singerText;
    TextView auditionText;

    private PrivateSceneHolder(PrivateSceneAdapter adapter) {
        this.owner = adapter;
    }

    /**
     * Ignores its byte argument and delegates to the private constructor.
     */
    PrivateSceneHolder(PrivateSceneAdapter adapter, byte b) {
        this(adapter);
    }
}
