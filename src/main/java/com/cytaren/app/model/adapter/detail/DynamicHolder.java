/*
 * Caches the views of one dynamic row so that DynamicAdapter.getView looks them up once per
 * inflated row and reuses them when the row is recycled.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class DynamicHolder {
    final DynamicAdapter owner;
    LinearLayout layout;
    ImageView topLine;
    ImageView bottomLine;
    ImageView sceneImage;
    ImageView playingImage;
    TextView songText;
    TextView singerText;

    private DynamicHolder(DynamicAdapter adapter) {
        this.owner = adapter;
    }

    /**
     * Ignores its byte argument and delegates to the private constructor.
     */
    DynamicHolder(DynamicAdapter adapter, byte b) {
        this(adapter);
    }
}
