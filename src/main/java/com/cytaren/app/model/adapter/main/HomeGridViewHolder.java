/*
 * Holds one home grid row's more area and the icon and title views of its left, center and right
 * cells.
 */
package com.cytaren.app.model.adapter.main;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class HomeGridViewHolder {
    LinearLayout moreLayout;
    ImageView leftIcon;
    ImageView centerIcon;
    ImageView rightIcon;
    TextView leftText;
    TextView centerText;
    TextView rightText;
}
