package com.cytaren.app.model.adapter.detail;

import android.view.View;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;

/**
 * Opens the scene dialog for the product at fixed index 8, so owner.sceneItems needs at least nine
 * entries or the click throws.
 */
final class SleepSceneListener implements View.OnClickListener {
    final SceneAdapter owner;

    SleepSceneListener(SceneAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // dismissScenePopup runs before the dialog is launched.
        this.owner.fragment.dismissScenePopup();
        SceneDialogActivity.launch(((Product)this.owner.sceneItems.get(8)).id, ((Product)this.owner.sceneItems.get(8)).title);
    }
}
