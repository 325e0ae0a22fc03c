/*
 * Handles a tap on the fourth top tile at adapter position 0: it closes the fragment's scene
 * popup, then launches SceneDialogActivity with the id and title of sceneItems entry 3 (id 11).
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;

final class WorkSceneListener
    implements android.view.View.OnClickListener
{

    final SceneAdapter adapter;

    WorkSceneListener(SceneAdapter sceneAdapter)
    {
        adapter = sceneAdapter;
    }

    public final void onClick(View view)
    {

        adapter.fragment.dismissScenePopup();
        SceneDialogActivity.launch(((Product)adapter.sceneItems.get(3)).id, ((Product)adapter.sceneItems.get(3)).title);
    }
}
