/*
 * Assigns an int ID to each custom view attribute; R$styleable gathers these into per-view arrays
 * and matching index constants. The 42 IDs fill 2130771968 through 2130772009 with no gaps. Fields
 * are listed in name order with capitalized names first, so listing order differs from value
 * order. Values are compile-time constants, inlined into any class that reads them.
 */
package com.cytaren.app;

public final class R$attr {
    /**
     * Inside_Interval, Paint_Color and Paint_Width sort first by name yet hold three of the top
     * values, which places them last in the ascending CircleProgressBar attribute array.
     */
    public static final int Inside_Interval = 2130772009;
    public static final int Paint_Color = 2130772008;
    public static final int Paint_Width = 2130772007;
    public static final int activeColor = 2130771997;
    public static final int activeRadius = 2130772004;
    public static final int activeType = 2130772002;
    /**
     * animationDuration holds the lowest value, 2130771968, so it heads the Panel array, whose
     * members run consecutively up to closedHandle at 2130771976.
     */
    public static final int animationDuration = 2130771968;
    public static final int behindOffset = 2130771980;
    public static final int behindScrollScale = 2130771982;
    public static final int behindWidth = 2130771981;
    public static final int childHeight = 2130771994;
    public static final int childWidth = 2130771993;
    public static final int circleSeparation = 2130772003;
    public static final int closedHandle = 2130771976;
    public static final int content = 2130771972;
    public static final int dividerWidth = 2130771995;
    public static final int fadeDegree = 2130771988;
    public static final int fadeEnabled = 2130771987;
    public static final int fadeOut = 2130772000;
    public static final int fill = 2130772006;
    public static final int handle = 2130771970;
    public static final int handlebtn = 2130771971;
    public static final int inactiveColor = 2130771998;
    public static final int inactiveType = 2130772001;
    public static final int labelerClass = 2130771991;
    public static final int labelerFormat = 2130771992;
    public static final int linearFlying = 2130771973;
    public static final int max = 2130772005;
    public static final int mode = 2130771977;
    public static final int openedHandle = 2130771975;
    public static final int position = 2130771969;
    public static final int radius = 2130771999;
    public static final int selectorDrawable = 2130771990;
    public static final int selectorEnabled = 2130771989;
    public static final int shadowDrawable = 2130771985;
    public static final int shadowWidth = 2130771986;
    public static final int sidebuffer = 2130771996;
    public static final int touchModeAbove = 2130771983;
    public static final int touchModeBehind = 2130771984;
    public static final int viewAbove = 2130771978;
    public static final int viewBehind = 2130771979;
    public static final int weight = 2130771974;
}
