package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the image and text views of the four top and four bottom tiles of a SceneAdapter row,
 * cached so views are looked up once.
 */
final class SceneTileHolder {
    ImageView topOneImage;
    ImageView topTwoImage;
    ImageView topThreeImage;
    ImageView topFourImage;
    ImageView bottomOneImage;
    ImageView bottomTwoImage;
    ImageView bottomThreeImage;
    ImageView bottomFourImage;
    final SceneAdapter owner;
    TextView topOneText;
    TextView topTwoText;
    TextView topThreeText;
    TextView topFourText;
    TextView bottomOneText;
    TextView bottomTwoText;
    TextView bottomThreeText;
    TextView bottomFourText;

    private SceneTileHolder(SceneAdapter sceneAdapter) {
        owner = sceneAdapter;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    SceneTileHolder(SceneAdapter sceneAdapter, byte marker) {
        this(sceneAdapter);
    }
}
