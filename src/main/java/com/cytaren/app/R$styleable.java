/*
 * Groups attribute IDs from R$attr into one int array per custom view, with an index constant
 * giving each member's position in that array. Such an array is what Android's
 * obtainStyledAttributes takes, and the resulting TypedArray is read by position. Each Group_attr
 * constant must therefore equal that attribute's slot in the matching array. Within every array
 * the entries appear in ascending numeric order, and the index constants follow that order rather
 * than name order.
 */
package com.cytaren.app;

public final class R$styleable {
    /**
     * Index constants are listed by name, not by value. For CircleProgressBar, max is 0 and
     * Inside_Interval is 4, matching the array {max, fill, Paint_Width, Paint_Color,
     * Inside_Interval}. Reading index 3 yields Paint_Color, whose ID is 2130772008.
     */
    public static final int CircleProgressBar_Inside_Interval = 4;
    public static final int CircleProgressBar_Paint_Color = 3;
    public static final int CircleProgressBar_Paint_Width = 2;
    public static final int CircleProgressBar_fill = 1;
    public static final int CircleProgressBar_max = 0;
    /**
     * HorizontalListView puts three platform attributes at positions 0 to 2 and the app's own
     * dividerWidth at 3.
     */
    public static final int HorizontalListView_android_divider = 1;
    public static final int HorizontalListView_android_fadingEdgeLength = 0;
    public static final int HorizontalListView_android_requiresFadingEdge = 2;
    public static final int HorizontalListView_dividerWidth = 3;
    public static final int Panel_animationDuration = 0;
    public static final int Panel_closedHandle = 8;
    public static final int Panel_content = 4;
    public static final int Panel_handle = 2;
    public static final int Panel_handlebtn = 3;
    public static final int Panel_linearFlying = 5;
    public static final int Panel_openedHandle = 7;
    public static final int Panel_position = 1;
    public static final int Panel_weight = 6;
    public static final int SlidingMenu_behindOffset = 3;
    public static final int SlidingMenu_behindScrollScale = 5;
    public static final int SlidingMenu_behindWidth = 4;
    public static final int SlidingMenu_fadeDegree = 11;
    public static final int SlidingMenu_fadeEnabled = 10;
    public static final int SlidingMenu_mode = 0;
    public static final int SlidingMenu_selectorDrawable = 13;
    public static final int SlidingMenu_selectorEnabled = 12;
    public static final int SlidingMenu_shadowDrawable = 8;
    public static final int SlidingMenu_shadowWidth = 9;
    public static final int SlidingMenu_touchModeAbove = 6;
    public static final int SlidingMenu_touchModeBehind = 7;
    public static final int SlidingMenu_viewAbove = 1;
    public static final int SlidingMenu_viewBehind = 2;
    public static final int myScrollLayout_childHeight = 3;
    public static final int myScrollLayout_childWidth = 2;
    public static final int myScrollLayout_labelerClass = 0;
    public static final int myScrollLayout_labelerFormat = 1;
    public static final int myViewFlowIndicatorCircle_activeColor = 0;
    public static final int myViewFlowIndicatorCircle_activeRadius = 7;
    public static final int myViewFlowIndicatorCircle_activeType = 5;
    public static final int myViewFlowIndicatorCircle_circleSeparation = 6;
    public static final int myViewFlowIndicatorCircle_fadeOut = 3;
    public static final int myViewFlowIndicatorCircle_inactiveColor = 1;
    public static final int myViewFlowIndicatorCircle_inactiveType = 4;
    public static final int myViewFlowIndicatorCircle_radius = 2;
    public static final int myViewFlow_sidebuffer = 0;
    /**
     * Only the int index fields are compile-time constants. These array fields are built when the
     * class initializes and are read from the class at run time rather than copied into callers.
     */
    public static final int[] CircleProgressBar = {R$attr.max, R$attr.fill, R$attr.Paint_Width, R$attr.Paint_Color, R$attr.Inside_Interval};
    /**
     * The first three entries are literal platform attribute values, 16842976, 16843049 and
     * 16843685. All three are below every app attribute, so they come before R$attr.dividerWidth
     * in ascending order.
     */
    public static final int[] HorizontalListView = {16842976, 16843049, 16843685, R$attr.dividerWidth};
    public static final int[] Panel = {R$attr.animationDuration, R$attr.position, R$attr.handle, R$attr.handlebtn, R$attr.content, R$attr.linearFlying, R$attr.weight, R$attr.openedHandle, R$attr.closedHandle};
    public static final int[] SlidingMenu = {R$attr.mode, R$attr.viewAbove, R$attr.viewBehind, R$attr.behindOffset, R$attr.behindWidth, R$attr.behindScrollScale, R$attr.touchModeAbove, R$attr.touchModeBehind, R$attr.shadowDrawable, R$attr.shadowWidth, R$attr.fadeEnabled, R$attr.fadeDegree, R$attr.selectorEnabled, R$attr.selectorDrawable};
    public static final int[] myScrollLayout = {R$attr.labelerClass, R$attr.labelerFormat, R$attr.childWidth, R$attr.childHeight};
    public static final int[] myViewFlow = {R$attr.sidebuffer};
    public static final int[] myViewFlowIndicatorCircle = {R$attr.activeColor, R$attr.inactiveColor, R$attr.radius, R$attr.fadeOut, R$attr.inactiveType, R$attr.activeType, R$attr.circleSeparation, R$attr.activeRadius};
}
