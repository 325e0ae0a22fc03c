package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds eight numbered image and text slots for a SceneAdapter row, cached so views are looked up
 * once.
 */
final class GuideViewHolder {
    ImageView imageView1;
    ImageView imageView2;
    ImageView imageView3;
    ImageView imageView4;
    ImageView imageView5;
    ImageView imageView6;
    ImageView imageView7;
    ImageView imageView8;
    final SceneAdapter owner;
    TextView textView1;
    TextView textView2;
    TextView textView3;
    TextView textView4;
    TextView textView5;
    TextView textView6;
    TextView textView7;
    TextView textView8;

    private GuideViewHolder(SceneAdapter sceneAdapter) {
        owner = sceneAdapter;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    GuideViewHolder(SceneAdapter sceneAdapter, byte marker) {
        this(sceneAdapter);
    }
}
