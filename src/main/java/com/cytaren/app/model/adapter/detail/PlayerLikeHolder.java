/*
 * Holds a PlayerLikeAdapter and two image views for it.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;

final class PlayerLikeHolder
{

    final PlayerLikeAdapter owner;
    ImageView userIcon;
    ImageView cachedIcon;

    private PlayerLikeHolder(PlayerLikeAdapter adapter)
    {
        owner = adapter;
    }

    /**
     * Ignores its byte; lets package code reach the private constructor.
     */
    PlayerLikeHolder(PlayerLikeAdapter adapter, byte unused)
    {
        this(adapter);
    }
}
