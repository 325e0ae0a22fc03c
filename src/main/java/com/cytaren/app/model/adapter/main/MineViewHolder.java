package com.cytaren.app.model.adapter.main;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one personal page row's views so findViewById runs only when a row is inflated.
 */
final class MineViewHolder {
    ImageView icon;
    TextView name;
    TextView count;
}
