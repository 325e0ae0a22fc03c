package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;

/**
 * Holds two image views for one row of PlayerLikeAdapter; the byte constructor ignores its
 * argument and only delegates.
 */
final class SceneImageHolder
{

    final PlayerLikeAdapter owner;
    ImageView firstImage;
    ImageView secondImage;

    private SceneImageHolder(PlayerLikeAdapter playerlikeadapter)
    {
        owner = playerlikeadapter;
    }

    SceneImageHolder(PlayerLikeAdapter playerlikeadapter, byte byte0)
    {
        this(playerlikeadapter);
    }
}
