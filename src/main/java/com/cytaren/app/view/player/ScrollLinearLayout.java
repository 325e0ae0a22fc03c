package com.cytaren.app.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 *
 * Add scroll-to feature to LinearLayout class.
 */
public class ScrollLinearLayout extends LinearLayout {
    private Scroller scroller;
    
    public ScrollLinearLayout(Context context) {
        super(context);
        scroller = new Scroller(context);
    }
    
    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }
    
    /**
     * Scroll to the target offset, call the method in class Scroller.
     * @param offset target horizontal scroll position
     */
    public final void scrollToOffset(final int offset){
        // Starts from the previous target, not the current position, and always brings Y back to
        // 0; from a final X of 0 to offset 270 gives dx 270, over Scroller's default duration.
        int dx = offset - scroller.getFinalX();
        int dy = 0 - scroller.getFinalY();
        scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
        this.invalidate();
    }

    @Override
    public void computeScroll() {
        if(scroller.computeScrollOffset()){
            this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Keeps requesting frames until the scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }
}
