/*
 * Provides int IDs for the style and theme resources, applied as themes or animation styles by
 * resource ID. The 19 IDs run from 2131296256 (style_list) to 2131296274
 * (umeng_xp_dialog_animations) with no gaps, listed by name with capitalized entries first.
 */
package com.cytaren.app;

public final class R$style {
    public static final int ActivityMeizuTheme = 2131296266;
    public static final int ActivityTheme = 2131296265;
    public static final int myActivityAnimation = 2131296264;
    /**
     * Some Animation styles sit next to a matching Theme style, for example myDialogBottomTheme at
     * 2131296260 and myDialogBottomAnimation at 2131296261.
     */
    public static final int myDialogBottomAnimation = 2131296261;
    public static final int myDialogBottomTheme = 2131296260;
    public static final int myDialogTheme = 2131296257;
    public static final int myDialogZoomAnimation = 2131296263;
    public static final int myDialogZoomTheme = 2131296262;
    public static final int myPopBottomAnimation = 2131296259;
    public static final int myPopTopAnimation = 2131296258;
    public static final int style_list = 2131296256;
    public static final int umeng_xp_dialog_animations = 2131296274;
    public static final int umeng_xp_dialog_but = 2131296270;
    public static final int umeng_xp_dialog_cancel = 2131296272;
    public static final int umeng_xp_dialog_download = 2131296271;
    public static final int umeng_xp_dialog_download_window = 2131296273;
    public static final int umeng_xp_download_but = 2131296268;
    public static final int umeng_xp_grad_but = 2131296267;
    public static final int umeng_xp_more_but = 2131296269;
}
