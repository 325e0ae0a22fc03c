/*
 * Gives each animation resource a fixed int ID as a compile-time constant, so code names an
 * animation by its field and passes the int to resource-loading calls. The 30 IDs run from
 * 2130968576 to 2130968605 without gaps, one per field, and here name order and numeric order
 * agree. Because each value is a constant expression, javac copies it into every class that reads
 * it, so a changed value reaches only callers that are recompiled.
 */
package com.cytaren.app;

public final class R$anim {
    public static final int activity_close_main = 2130968576;
    public static final int activity_close_next = 2130968577;
    public static final int activity_open_main = 2130968578;
    public static final int activity_open_next = 2130968579;
    public static final int dialog_bottom_in = 2130968580;
    public static final int dialog_bottom_out = 2130968581;
    public static final int dialog_zoom_in = 2130968582;
    public static final int dialog_zoom_out = 2130968583;
    public static final int music_play = 2130968584;
    public static final int pop_bottom_in = 2130968585;
    public static final int pop_bottom_out = 2130968586;
    public static final int pop_head_in = 2130968587;
    public static final int pop_head_out = 2130968588;
    /**
     * The umeng_xp_ entries continue the same sequence: umeng_xp_fade_in is 2130968589, one above
     * pop_head_out.
     */
    public static final int umeng_xp_fade_in = 2130968589;
    public static final int umeng_xp_fade_out = 2130968590;
    public static final int umeng_xp_large_gallery_in = 2130968591;
    public static final int umeng_xp_progressbar = 2130968592;
    public static final int umeng_xp_push_down_out = 2130968593;
    public static final int umeng_xp_push_up_in = 2130968594;
    public static final int umeng_xp_push_up_out = 2130968595;
    public static final int umeng_xp_slide_in_from_bottom = 2130968596;
    public static final int umeng_xp_slide_in_from_left = 2130968597;
    public static final int umeng_xp_slide_in_from_right = 2130968598;
    public static final int umeng_xp_slide_in_from_top = 2130968599;
    public static final int umeng_xp_slide_out_from_bottom = 2130968600;
    public static final int umeng_xp_slide_out_from_left = 2130968601;
    public static final int umeng_xp_slide_out_from_right = 2130968602;
    public static final int umeng_xp_slide_out_from_top = 2130968603;
    public static final int umeng_xp_zoom_in = 2130968604;
    public static final int umeng_xp_zoom_out = 2130968605;
}
