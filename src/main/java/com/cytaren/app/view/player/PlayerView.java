/*
 * A player page view that shows the song title, singer, album art and blurred background, and
 * routes button clicks to its FragmentPlayer. For type 3, AlbumLoadTask fills albumBitmap and
 * blurBitmap on a thread, and AlbumUiUpdateTask then shows them; other types go through
 * ListImageLoader. The loading flag allows one load until resetViews(true) clears it, so a new
 * song needs resetViews(true) before loadAlbum. Tapping the album slides a ScrollLinearLayout and
 * back, and scrolled tracks which way.
 */
package com.cytaren.app.view.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.appwyq.R;

public class PlayerView extends RelativeLayout implements View.OnClickListener {

    private ScrollLinearLayout scrollAlbum;
    private LinearLayout musicLayout;
    
    /**
     * Package-private so AlbumUiUpdateTask can set the loaded bitmaps on them.
     */
    ImageView backgroundView;
    ImageView albumView;
    private ImageView orderView;
    
    private TextView songView;
    private TextView singerView;
    
    private RelativeLayout deleteLayout;
    private RelativeLayout orderLayout;
    private RelativeLayout shareLayout;
    private RelativeLayout lyricsLayout;
    
    /**
     * The slide distance, computed on the first album tap made once the view has a width; 0 means
     * it is not known yet.
     */
    private int scrollOffset;
    /**
     * True while the album panel is slid to scrollOffset; every path that slides it back clears
     * this flag.
     */
    private boolean scrolled;
    /**
     * Set when a load starts and cleared only by resetViews(true), so later loadAlbum calls are
     * ignored until then.
     */
    private boolean loading;
    
    /**
     * Assigned only by the Context/FragmentPlayer constructor; the delete, order, share and lyrics
     * clicks call it.
     */
    private FragmentPlayer fragment;
    /**
     * Written by AlbumLoadTask on its own thread and read by AlbumUiUpdateTask on the UI thread;
     * recycleBitmaps frees and nulls both.
     */
    Bitmap albumBitmap;
    Bitmap blurBitmap;
    
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    
    public PlayerView(Context context, FragmentPlayer fragment) {
        super(context);
        this.fragment=fragment;
        initViews(context);
    }
    
    /**
     * Inflate the view and initiate the controls.
     * @param context
     */
    private void initViews(Context context) {
        // Inflated with no parent and added as a child at the end. resetViews(true) runs while
        // scrolled is still false, so it only sets the defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.detail_player_item, null);
        scrollAlbum = (ScrollLinearLayout) view.findViewById(R.id.playeritem_scroll_album);
        musicLayout = (LinearLayout) view.findViewById(R.id.playeritem_linear_music);
        
        backgroundView = (ImageView) view.findViewById(R.id.playeritem_image_background);  
        albumView = (ImageView) view.findViewById(R.id.playeritem_image_album);
        orderView= (ImageView) view.findViewById(R.id.playeritem_image_order);
        
        deleteLayout = (RelativeLayout) view.findViewById(R.id.playeritem_relative_delete);
        orderLayout = (RelativeLayout) view.findViewById(R.id.playeritem_relative_order);
        shareLayout = (RelativeLayout) view.findViewById(R.id.playeritem_relative_share);
        lyricsLayout = (RelativeLayout) view.findViewById(R.id.playeritem_relative_lyrics);
        
        songView= (TextView) view.findViewById(R.id.playeritem_text_song);
        singerView= (TextView) view.findViewById(R.id.playeritem_text_singer);
        
        resetViews(true);
        albumView.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        lyricsLayout.setOnClickListener(this);

        this.addView(view);
    }
    
    public final void recycleBitmaps()
    {
        if(albumBitmap !=null)
        {
            albumBitmap.recycle();
            albumBitmap=null;
        }
        if(blurBitmap !=null)
        {
            blurBitmap.recycle();
            blurBitmap=null;
        }
    }
    
    /**
     * Call this method to set new cover art image to the cycle imageview.
     * 
     * @param ac Activity Object
     * @param albumLoader ListImageLoader object
     * @param albumInfo  the album image address, or "id,albumId" when type is 3
     * @param type  3 to decode the album art on a background thread
     */
    public final void loadAlbum(Activity ac, ListImageLoader albumLoader, String albumInfo,int type){
        // Nothing starts without a playlist position or album info, or while an earlier load is
        // marked. Nothing here clears the flag, even if no art is found.
        if(loading==false && PlaybackController.playlistIndex!=-1 && albumInfo!=null){
            loading=true;  
            //load local album art
           if(type==3)
            {                
               new Thread(new AlbumLoadTask(this,albumInfo, ac)).start();              

           }
           else
           {
                albumLoader.displayImage(albumInfo, albumView);
                // The background requests the same address with "?small" appended, so "a.jpg"
                // becomes "a.jpg?small".
                albumLoader.displayBackground(albumInfo+"?small", backgroundView);
           }
        }     
    }
     
    
    /**
     * Set song information and set it to textview.
     * 
     * @param songName song name
     * @param singerInfo singer information
     */
    public final void setSongInfo(String songName,String singerInfo)
    {
        // Text changes only while a playlist position is set; otherwise the placeholders stay.
        if(PlaybackController.playlistIndex!=-1)
        {
            songView.setText(songName);
            singerView.setText(singerInfo);
        }
    }
    
    /**
     * Reset playerview.
     * 
     * @param resetSong also reset the album art and the song texts
     */
    public final void resetViews(boolean resetSong)
    {
        // With false, only the slide is undone and the song info is shown again; the art, texts
        // and loading flag stay as they are.
        if(resetSong)
        {
            loading = false;

            albumView.setLongClickable(false);
            albumView.setImageResource(R.drawable.player_default_album_541x541);
            backgroundView.setImageDrawable(new ColorDrawable(Color.BLACK));
            
            songView.setText("暂无数据");
            singerView.setText("暂无数据");

        }

        if(scrolled)
        {
            scrolled = false;
            scrollAlbum.scrollToOffset(0);
        }
        
        musicLayout.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Set the share layout and delete layout visibility .
     */
    public final void setButtonsVisible(boolean share,boolean delete){
        shareLayout.setVisibility(share?View.VISIBLE:View.GONE);
        deleteLayout.setVisibility(delete?View.VISIBLE:View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        // Delete, share and lyrics need a current song and show a short toast without one; order
        // has no such check.
        case R.id.playeritem_relative_delete:
            if (PlaybackController.currentSong == null) 
                Toast.makeText(this.getContext(), "暂无歌曲!",Toast.LENGTH_SHORT).show();
            else 
                fragment.confirmDelete();
            break;
        case R.id.playeritem_relative_order:
            fragment.toggleOrder();
            break;
        case R.id.playeritem_relative_share:
            if (PlaybackController.currentSong == null) 
                Toast.makeText(this.getContext(), "暂无歌曲!",Toast.LENGTH_SHORT).show();  
            else
                fragment.shareCurrent();
            break;
        case R.id.playeritem_relative_lyrics:
            if (PlaybackController.currentSong == null) 
                Toast.makeText(this.getContext(), "暂无歌曲!",Toast.LENGTH_SHORT).show();
            else 
            {
                fragment.setLrcVisible(true);
                // if the album cover art is shown then hide it
                if (scrolled) 
                {
                    scrolled = false;
                    scrollAlbum.scrollToOffset(0);
                }
            }
            break;
            
        // if album is clicked, then toggle visibility of album art
        case R.id.playeritem_image_album:
            // Half the album width, taken once. For example, a 540px album slides 270px, toggling
            // between 0 and 270 on each tap.
            if (scrollOffset <= 0) 
            {
                scrollOffset = albumView.getWidth() / 2;
            }

            if (scrolled) {
                scrolled = false;
                scrollAlbum.scrollToOffset(0);
            }
            else {
                scrolled = true;
                scrollAlbum.scrollToOffset(scrollOffset);
            }
            break;            
        }
    }
    
    public void setOrderInfo(int order){
        // 2, 1 and 0 pick the repeat, repeat-one and random icons; any other value keeps the
        // current icon.
        if(order==2)
            orderView.setImageResource(R.drawable.player_order_repeat);
        else if(order==1)
            orderView.setImageResource(R.drawable.player_order_repeatone);
        else if(order==0)
            orderView.setImageResource(R.drawable.player_order_random);
    }

    public void setSongInfoVisible(boolean visible) {
        musicLayout.setVisibility(visible?View.VISIBLE:View.GONE);
    }
}
