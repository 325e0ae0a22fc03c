/*
 * Handles a tap on the first top tile at adapter position 0: it closes the fragment's scene popup,
 * then launches SceneDialogActivity with the id and title of sceneItems entry 0 (id 12).
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.activity.dialog.SceneDialogActivity;

final class WakeupSceneListener
    implements android.view.View.OnClickListener
{

    final SceneAdapter adapter;

    WakeupSceneListener(SceneAdapter sceneAdapter)
    {
        adapter = sceneAdapter;
    }

    public final void onClick(View view)
    {
        adapter.fragment.dismissScenePopup();
        SceneDialogActivity.launch(((Product)adapter.sceneItems.get(0)).id, ((Product)adapter.sceneItems.get(0)).title);
    }
}
