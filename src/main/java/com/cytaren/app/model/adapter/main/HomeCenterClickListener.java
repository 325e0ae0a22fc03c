/*
 * Opens the scene dialog for the product bound to a home grid row's center cell, passing that
 * product's id and title on each click.
 */
package com.cytaren.app.model.adapter.main;

import android.view.View;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;

final class HomeCenterClickListener implements View.OnClickListener {
    private final Product item;

    HomeCenterClickListener(HomeGridAdapter homeGridAdapter, final Product item) {
        this.item = item;
    }

    @Override
    public void onClick(final View view) {
        SceneDialogActivity.launch(this.item.id, this.item.title);
    }
}
