/*
 * Maps each color resource name to an int ID for use wherever a color resource is expected. The 33
 * values run without gaps from 2131099648 (transparent) to 2131099680 (slider_right_end). Entries
 * are listed by name, so neighbors in the file are not necessarily neighbors in value. As plain
 * ints, these IDs carry no type, so the compiler does not stop one being passed where a layout or
 * string ID belongs.
 */
package com.cytaren.app;

public final class R$color {
    public static final int backdround_shallow = 2131099652;
    public static final int backdround_title = 2131099651;
    public static final int black = 2131099650;
    public static final int slider_bg_end = 2131099671;
    public static final int slider_bg_item_end = 2131099674;
    public static final int slider_bg_item_start = 2131099673;
    public static final int slider_bg_start = 2131099670;
    public static final int slider_bg_stroke = 2131099672;
    public static final int slider_left_center = 2131099675;
    public static final int slider_left_end = 2131099677;
    public static final int slider_left_start = 2131099676;
    public static final int slider_right_center = 2131099678;
    public static final int slider_right_end = 2131099680;
    public static final int slider_right_start = 2131099679;
    public static final int text_black = 2131099654;
    public static final int text_blue = 2131099655;
    public static final int text_gray_deep = 2131099656;
    public static final int text_gray_shallow = 2131099657;
    public static final int text_orange = 2131099658;
    public static final int text_white = 2131099653;
    public static final int transparent = 2131099648;
    /**
     * The wheel_ group takes 2131099659 to 2131099669 and the slider_ group follows at 2131099670
     * to 2131099680, so each group is a contiguous block of IDs.
     */
    public static final int wheel_bg_center = 2131099659;
    public static final int wheel_bg_end = 2131099661;
    public static final int wheel_bg_item_center = 2131099663;
    public static final int wheel_bg_item_end = 2131099665;
    public static final int wheel_bg_item_start = 2131099664;
    public static final int wheel_bg_start = 2131099660;
    public static final int wheel_bg_stroke = 2131099662;
    public static final int wheel_val_center = 2131099666;
    public static final int wheel_val_end = 2131099668;
    public static final int wheel_val_start = 2131099667;
    public static final int wheel_val_stroke = 2131099669;
    public static final int white = 2131099649;
}
