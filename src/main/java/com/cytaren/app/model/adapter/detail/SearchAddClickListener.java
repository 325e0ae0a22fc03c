/*
 * Sends one song to the search fragment's publishSong when its row's add area is tapped. The song
 * is fixed when SearchAdapter binds that row.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

import com.cytaren.app.bean.SongInfo;

final class SearchAddClickListener implements View.OnClickListener {
    private final SongInfo song;
    final SearchAdapter adapter;

    SearchAddClickListener(SearchAdapter searchAdapter, SongInfo songInfo) {
        this.adapter = searchAdapter;
        this.song = songInfo;
    }

    @Override
    public final void onClick(View v) {
        this.adapter.fragment.publishSong(this.song);
    }
}
