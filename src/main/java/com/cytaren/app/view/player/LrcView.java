/*
 * Draws time-synced lyrics for the current song from an LRC file. loadLyric cuts each line into
 * time tags and text, maps each tag to seconds, and sorts the results. updatePosition takes the
 * playback time and either triggers the load or picks the current line. onDraw then paints that
 * line with its neighbours. The shared PlaybackController.lyricsState drives it all: 2 asks for a
 * load, 3 means lyrics are ready, and 1 means none were found.
 */
package com.cytaren.app.view.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.load.download.DownloadManager;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LrcView extends TextView
{
    /**
     * Index into lyricEntries of the line drawn highlighted at the vertical center; every load
     * resets it to 0.
     */
    private int currentIndex;
    private Paint highlightPaint;
    /**
     * A time-sorted list of single-key HashMaps, each mapping seconds (as a float string) to one
     * lyric line. A line with several time tags yields one entry per tag.
     */
    private ArrayList lyricEntries;
    /**
     * Scratch list holding the pieces of one file line while it is parsed; buildEntries empties it
     * after each line.
     */
    private ArrayList lyricLines;
    /**
     * Static, so all views share it, and each new view overwrites it with 32sp in pixels; 40 holds
     * only until the first view is built.
     */
    private static int lineSpacing = 40;
    private Paint otherPaint;
    private float viewHeight;
    private float centerX;
    private float centerY;
    
    public LrcView(Context context) {
        super(context);
        initPaints(context);
    }
    
    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }
    
    public LrcView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }
    
    /**
     * Both paints use 18sp text; they differ in color resource and typeface, one for the current
     * line and one for all other text.
     */
    private void initPaints(Context context)
    {
        currentIndex = 0;
        lineSpacing = AppUtils.sp2px(context, 32);
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setAntiAlias(true); // Turn on anti alias
        otherPaint.setTextSize(AppUtils.sp2px(context, 18)); // Set text size
        otherPaint.setColor(this.getResources().getColor(R.color.text_white)); // Set color
        otherPaint.setTypeface(Typeface.SERIF); // Set typeface
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setAntiAlias(true); // Turn on anti alias
        highlightPaint.setColor(this.getResources().getColor(R.color.text_blue)); // Set color
        highlightPaint.setTextSize(AppUtils.sp2px(context, 18)); // Set text size
        highlightPaint.setTypeface(Typeface.SANS_SERIF); // Set typeface
    }
    
    /**
     * The last piece is the text, and it counts only if it lacks a "[" or a "]"; each earlier
     * piece is a time tag. For "[00:10.00]", "[01:05.50]", "Hello" it adds {"10.0"=Hello} and
     * {"65.5"=Hello}, while a lone "[ti:Song]" adds nothing. The list is cleared either way.
     */
    private void buildEntries(ArrayList pieces)
    {
        if (pieces != null && pieces.size() > 0) {
            String lyrics = (String) pieces.get(pieces.size() - 1);
            if ((lyrics != null) && ((lyrics.indexOf("[") < 0) || (lyrics.indexOf("]") < 0))) {
                for (int n = 0; n < pieces.size() - 1; n++) {
                    HashMap entry = new HashMap();
                    entry.put(parseTime((String) pieces.get(n)), lyrics);
                    lyricEntries.add(entry);
                }
            }
            pieces.clear();
        }
    }
    
    /**
     * Try to load the LRC of target song
     */
    private boolean loadLyric() {
        try{
            currentIndex = 0;
            // Both lists are reused and emptied first, so a reload never mixes in the previous
            // song's lines.
            if (lyricLines == null) {
                lyricLines = new ArrayList();
            } else {
                lyricLines.clear();
            }
            if (lyricEntries == null) {
                lyricEntries = new ArrayList();
            } else {
                lyricEntries.clear();
            }
            //Build path of LRC
            String path=DownloadManager.getInstance().getFilePath(PlaybackController.currentSong.musicCode, "lrc");
            // Any exception while building the path, reading or parsing lands in the catch below,
            // which sets state 1 and empties both lists.
            String lrc = FileUtil.readFileToString(path);//Read from file
            String[] basicLyrics = lrc.split("\n"); //Break into lines
            for (int m = 0; m < basicLyrics.length; m++) {
                String lrcData = basicLyrics[m];
                if ((lrcData != null) && (lrcData.length() > 0)) {
                    splitLine(lrcData);
                    buildEntries(lyricLines);
                }
            }
            // Sorting happens once after all lines, because one line can carry tags far apart in
            // time, such as a chorus tagged twice.
            sortEntries(lyricEntries);
            // State 1 also covers a file that parsed but held only tags or untimed text.
            if (lyricEntries.size() > 0) {
                PlaybackController.lyricsState = 3;
                return true;
            } else {
                PlaybackController.lyricsState = 1;
                 currentIndex = 0;
                 lyricLines.clear();
                 lyricEntries.clear();
                return false;
            }
        }
        catch(Exception e){
        	e.printStackTrace();
            PlaybackController.lyricsState = 1;
            currentIndex = 0;
            lyricLines.clear();
            lyricEntries.clear();
            return false;
        }
    }
    
    /**
     * Recursively peels off each prefix ending in "]" and then appends the rest. For example,
     * "[00:01.00][00:09.00]La" gives "[00:01.00]", "[00:09.00]", "La". An empty remainder adds
     * nothing, and a piece whose first "]" is at index 0 is kept whole. The return value is always
     * empty.
     */
    private String splitLine(String basicLyric)
    {
        if ((basicLyric != null) && (basicLyric.length() > 0))
        {
            int index = basicLyric.indexOf("]");
            if (index > 0) {
                String lineLyric = basicLyric.substring(0, index + 1);
                String otherLyric = basicLyric.substring(index + 1);
                if ((lineLyric != null) && (lineLyric.length() > 0)) {
                    lyricLines.add(lineLyric);
                }
                if (otherLyric != null) {
                    splitLine(otherLyric);
                }
            }
            else // If the last string doesn't contain a "]" , it is the lyrics
            {
                lyricLines.add(basicLyric);
            }
        }
        return "";
    }
    
    // Sort by lyric time
    private static void sortEntries(ArrayList entries)
    {
        // An exchange sort into ascending order of each entry's key parsed as a float; it swaps
        // only when strictly greater and costs O(n²) parses.
        if ((entries != null) && (entries.size() > 0))
        {
            for (int n = 0; n < entries.size() - 1; n++){
                for (int j = n + 1; j < entries.size(); j++)
                {
                    HashMap mapValue = (HashMap) entries.get(n);
                    HashMap tmpValue = (HashMap) entries.get(j);
                    if ((mapValue != null) && (tmpValue != null))
                    {
                        String sKey = (String) mapValue.keySet().iterator().next();
                        String tmpKey =  (String) tmpValue.keySet().iterator().next();
                        boolean isFormer = Float.parseFloat(sKey) > Float.parseFloat(tmpKey);
                         if (isFormer) {
                             entries.set(n, tmpValue);
                             entries.set(j, mapValue);
                         }
                    }
                }
            }
        }
    }
    
    /**
     * Reads fixed positions of "[mm:ss.xx]": characters 1–2 are minutes and 4–8 are seconds. For
     * example, "[02:03.50]" gives "123.5". Tags like "[2:03.50]" or "[02:03.5]" make the parse
     * throw and yield "0.000000". Null or empty input returns "".
     */
    private static String parseTime(String basicLyric) {
         String strTime = "";
        String minutes = "";
        if ((basicLyric != null) && (basicLyric.length() > 0)) {
            int iPos = basicLyric.indexOf("[");
            int iPosEnd = basicLyric.indexOf("]");

            if (iPos <= 0 && iPosEnd <= 0 && iPosEnd >= 7)  {
                 return "";
            }
            else {
                try{
                    minutes = basicLyric.substring(1, 3);
                    strTime = basicLyric.substring(4, 9);
                    float fm = Float.parseFloat(minutes);
                    float fs = Float.parseFloat(strTime);
                    float result=fm * 60 + fs;
                    strTime = String.valueOf(result);
                }
                catch(Exception e){
                	e.printStackTrace();
                    strTime = "0.000000";
                }
         }
        }
         return strTime;
    }

    /**
     * After load the lyrics in this class, calling this function will refresh the lyrics when song's playing time changed 
     * @param cTime Time position of current song
     */
    public final void updatePosition(String cTime) {
        // In state 2, or in state 3 in a view that has not read them yet, the lyrics are loaded;
        // in state 3 the current line is tracked against cTime.
        if (PlaybackController.lyricsState == 2 || (PlaybackController.lyricsState == 3 && lyricEntries == null)) 
        {
            String musicFilePath = DownloadManager.getInstance().getFilePath(PlaybackController.currentSong.musicCode, "lrc");
            loadLyric();
        } 
        else if (PlaybackController.lyricsState == 3) 
        {
            try 
            {
                // Ends as the last entry not later than cTime, which is compared in seconds like
                // the keys. With entries 0.0, 5.2 and 9.8, cTime "7" breaks at num 2 and gives 1.
                // A time before the first entry gives 0, one past the last gives the last index,
                // and an empty cTime gives 0.
                int cIndex = 0;
                if (cTime != null && cTime.length()>0) 
                {
                    int num = 0;
                    for (num = 0; num < lyricEntries.size(); num++) 
                    {
                        HashMap entry = (HashMap) lyricEntries.get(num);
                        if (entry != null) 
                        {
                            float entryTime=Float.parseFloat((String) entry.keySet().iterator().next());
                            float currTime=Float.parseFloat(cTime);
                            if(entryTime > currTime)
                                break;
                        }
                    }
                    cIndex = (num == 0) ? 0 : (num - 1);
                }
                if (cIndex != currentIndex) {
                    currentIndex = cIndex; 
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Redraws in every state, so the status text also follows state changes.
        invalidate();
    }
    
    /**
     * Does not call TextView's drawing. Text is centered on centerX with y as the baseline: state
     * 1 draws the no-lyrics message, 3 draws the lyrics, and any other state draws the loading
     * message.
     */
    public void onDraw(Canvas canvas)
    {
        // Any exception, such as lyricEntries still being null in state 3, is swallowed and leaves
        // the frame empty.
        try{
            otherPaint.setTextAlign(Paint.Align.CENTER);
            highlightPaint.setTextAlign(Paint.Align.CENTER);
             if (PlaybackController.lyricsState == 1) 
             {
                 canvas.drawText("暂无歌词", centerX, centerY, otherPaint);
             }
            else if (PlaybackController.lyricsState == 3) {
                 if (lyricEntries.size() != 0) {
                     HashMap currmap = (HashMap) lyricEntries.get(currentIndex);
                     String currTxt = (String) currmap.get(currmap.keySet().iterator().next());
                     canvas.drawText(currTxt, centerX, centerY, highlightPaint);
                     // Earlier lines go upward one lineSpacing apart until a baseline would pass
                     // the top; the next loop goes downward until past viewHeight. With height 800
                     // and spacing 64, 6 lines fit above and 6 below the one at 400.
                     float tempY = centerY;
                     for (int i = (currentIndex - 1); i >= 0; i--) {
                         tempY -= lineSpacing;
                         if (tempY < 0) {
                             break;
                         }
                         HashMap lastmap = (HashMap) lyricEntries.get(i);
                         String lastTxt = (String) lastmap.get(lastmap.keySet().iterator().next());
                         canvas.drawText(lastTxt, centerX, tempY, otherPaint);
                     }
                     tempY = centerY;
                     for (int j = currentIndex + 1; j < lyricEntries.size(); j++) {
                         tempY += lineSpacing;
                         if (tempY > viewHeight) {
                             break;
                         }
                         HashMap nextmap = (HashMap) lyricEntries.get(j);
                         String nextTxt = (String) nextmap.get(nextmap.keySet().iterator().next());
                         canvas.drawText(nextTxt, centerX, tempY, otherPaint);
                     }
                 }
             }
            else {
                canvas.drawText("歌词正在加载", centerX, centerY, otherPaint);
            }
        }
        catch(Exception e)
        {
        }
    }
    
    /**
     * Keeps onDraw's center and bottom limit in step with the view's size; they stay 0 until this
     * first runs.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
         super.onSizeChanged(w, h, oldw, oldh);
         this.centerX = 0.5f * w;
         this.viewHeight = h;
         this.centerY = 0.5f * h;
     }
}
