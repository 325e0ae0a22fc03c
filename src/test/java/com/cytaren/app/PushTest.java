package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.fragment.detail.FragmentRelation;
import com.cytaren.app.model.constants.CurrentUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push notification click opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** The push service's delivery of a notification click with the given custom content. */
    private static Intent click(String customContent) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_CLICK).setPackage(app.getPackageName())
                .putExtra("title", "你听").putExtra("description", "新消息").putExtra("custom_content", customContent));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The main screen the click opened, and the detail screen type that main screen opened. */
    private static DetailActivity opened(Intent main) {
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return (DetailActivity) Host.next(Robolectric.buildActivity(MainActivity.class, main).setup().get());
    }

    @Test
    public void notificationClickOpensThePlayerOrTheRelations() {
        Host.backend();
        CurrentUser.currentUser = null;
        Host.pushReceiver();
        // The wrong pieces of content the receiver checks: empty and not JSON open nothing.
        assertNull(click(""));
        assertNull(click("{type:"));

        Intent play = click("{\"type\":\"play\"}");
        assertEquals("play", play.getStringExtra("type"));
        assertEquals(5, opened(play).getIntent().getIntExtra("fragment_type", 0));

        DetailActivity fans = opened(click("{\"type\":\"fans\"}"));
        assertEquals(13, fans.getIntent().getIntExtra("fragment_type", 0));
        Host.fragment(fans, FragmentRelation.class);
    }
}
