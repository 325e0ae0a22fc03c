package com.cytaren.app.model.adapter.detail;

import android.view.View;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;

/**
 * Opens the scene dialog for the product at fixed index 8, so owner.products needs at least nine
 * entries or the click throws.
 */
final class SceneItemEightClickListener implements View.OnClickListener {
    final SceneAdapter owner;

    SceneItemEightClickListener(SceneAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // onSceneClicked runs before the dialog is launched.
        this.owner.fragment.onSceneClicked();
        this.owner.fragment.getActivity();
        SceneDialogActivity.launch(((Product)this.owner.products.get(8)).id, ((Product)this.owner.products.get(8)).title);
    }
}
