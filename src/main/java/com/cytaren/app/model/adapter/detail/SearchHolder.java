/*
 * Caches the views of one search row. SearchAdapter.getView fills it, and updateItemState reads it
 * back from the view tag to change the play icon and progress ring.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.view.circle.CircleProgress;

final class SearchHolder {
    final SearchAdapter owner;
    RelativeLayout layout;
    TextView songText;
    TextView singerText;
    LinearLayout addLayout;
    ImageView musicImage;
    ImageView playImage;
    ImageView addImage;
    CircleProgress playProgress;

    private SearchHolder(SearchAdapter adapter) {
        this.owner = adapter;
    }

    /**
     * Ignores its byte argument and delegates to the private constructor.
     */
    SearchHolder(SearchAdapter adapter, byte b) {
        this(adapter);
    }
}
