/*
 * Robolectric tests for the profile screen, opened from Settings through
 * SettingsTest.openSettings. They share the AccountTest helpers: pick feeds an image of a given
 * colour to the picker and returns the intent action, press clicks a dialog button, and centre and
 * isRed read pixels. Native graphics mode decodes real bitmaps, so centre colours can be compared
 * with what the server serves at the same URLs. Each test edits fields through dialogs, then
 * leaves the screen and checks the saved result on the server through UserInfoApi.
 */
package com.cytaren.app;

import static com.cytaren.app.AccountTest.alertTitle;
import static com.cytaren.app.AccountTest.centre;
import static com.cytaren.app.AccountTest.isRed;
import static com.cytaren.app.AccountTest.pick;
import static com.cytaren.app.AccountTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.fragment.detail.FragmentPerson;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.view.wheel.WheelView;
import com.cytaren.appwyq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile screen (Settings → 个人资料): server avatar and cover, their uploads (the cover over
 * https), nickname / sex / city, saving on back and the taken-nickname answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    /**
     * Clicking the user row in Settings starts the profile screen, which Host.next returns.
     */
    private static Activity openProfile(UserInfo user) {
        Activity setup = SettingsTest.openSettings(user);
        setup.findViewById(R.id.setup_relative_user).performClick();
        return Host.next(setup);
    }

    @Test
    public void uploadsAvatarAndCoverThenSavesEditsOnBack() throws Exception {
        UserInfo me = Accounts.create("Uma");
        Activity person = openProfile(me);
        ImageView icon = (ImageView) person.findViewById(R.id.person_image_icon);
        ImageView cover = (ImageView) person.findViewById(R.id.person_image_cover);
        // The server's avatar and cover replace the placeholders
        int iconColour = served(me.avatarUrl), coverColour = served(me.userCover);
        Host.until(() -> bitmap(icon) != null && centre(bitmap(icon)) == iconColour
                && bitmap(cover) != null && centre(bitmap(cover)) == coverColour);

        person.findViewById(R.id.person_relative_icon).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, pick(person, Color.RED));
        // The upload is done once the current user's avatar name ends with ".jpg". After that,
        // both the image on screen and the server's copy must be red.
        Host.until(() -> CurrentUser.currentUser.avatarUrl.endsWith(".jpg"));
        assertTrue(isRed(centre(bitmap(icon))));
        assertTrue(isRed(served(UrlBuilder.avatarUrl(CurrentUser.currentUser.avatarUrl))));

        person.findViewById(R.id.person_relative_cover).performClick();
        // The cover uses ACTION_PICK, whereas the avatar used ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_PICK, pick(person, Color.BLUE));
        // Waits until the cover name differs from the one the account was created with, which
        // marks the upload as finished.
        Host.until(() -> !me.userCover.equals(CurrentUser.currentUser.userCover));
        // The server keeps exactly the picked JPEG: it ends with the JPEG end marker
        byte[] stored = Accounts.get(UrlBuilder.coverUrl(CurrentUser.currentUser.userCover), null);
        // FF D9 is the JPEG end-of-image marker. Its presence in the last two bytes shows that the
        // stored file is complete.
        assertEquals((byte) 0xFF, stored[stored.length - 2]);
        assertEquals((byte) 0xD9, stored[stored.length - 1]);
        assertTrue(Color.blue(centre(BitmapFactory.decodeByteArray(stored, 0, stored.length))) > 200);

        // A blank nickname is refused with a toast, before any save is tried.
        rename(person, " ");
        assertEquals("您未输入昵称!", ShadowToast.getTextOfLatestToast());
        rename(person, "Bob");
        person.findViewById(R.id.detail_linear_back).performClick();
        Host.until(() -> "该昵称已存在, 是否退出修改?".equals(alertTitle()));
        // Bob is taken, so leaving brings up this question. The negative button has to keep the
        // screen open, which isFinishing being false confirms.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(person.isFinishing());

        // Makes a nickname unlikely to be taken. Example: if nanoTime % 100000 is 12345, base 36
        // gives "9ix", so the nickname is "Una9ix".
        String nick = "Una" + Long.toString(System.nanoTime() % 100000, 36);
        rename(person, nick);
        person.findViewById(R.id.person_relative_sex).performClick();
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) sex.findViewById(R.id.sex_radio_woman)).setChecked(true);
        press(sex, DialogInterface.BUTTON_POSITIVE);
        person.findViewById(R.id.person_relative_city).performClick();
        AlertDialog city = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) city.findViewById(R.id.city_wheel_province)).setCurrentItem(4);
        ((WheelView) city.findViewById(R.id.city_wheel_city)).setCurrentItem(1);
        press(city, DialogInterface.BUTTON_POSITIVE);
        // The chosen wheel indices must produce exactly this city text.
        assertEquals("女", text(person, R.id.person_text_sex));
        assertEquals("广东,深圳", text(person, R.id.person_text_city));

        // Going back saves all edits at once. The test waits for the screen to finish, then reads
        // the saved values from the server; choosing the woman radio button is stored as sex 1.
        person.onBackPressed();
        Host.until(person::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        UserInfo saved = UserInfoApi.getUserAllInfo(20, me.userId, -1);
        assertEquals(nick, saved.nickname);
        assertEquals(1, saved.sex);
        assertEquals("广东,深圳", saved.city);
    }

    /**
     * Confirms the sex and city dialogs without touching them. The city then shows its default
     * text, the nickname edited just before is kept, and FragmentPerson.isUploading is set, so
     * going back still saves that nickname.
     */
    @Test
    public void confirmingDialogsUnchangedKeepsAnEarlierEdit() {
        UserInfo me = Accounts.create("Wes");
        Activity person = openProfile(me);
        String nick = "Wen" + Long.toString(System.nanoTime() % 100000, 36);
        rename(person, nick);
        person.findViewById(R.id.person_relative_sex).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        person.findViewById(R.id.person_relative_city).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("上海,浦东新区", text(person, R.id.person_text_city));
        assertEquals(nick, text(person, R.id.person_text_name));
        assertTrue(FragmentPerson.isUploading);

        person.findViewById(R.id.detail_linear_back).performClick();
        Host.until(person::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(nick, UserInfoApi.getUserAllInfo(20, me.userId, -1).nickname);
    }

    private static void rename(Activity person, String nick) {
        // Opens the name dialog, types the text and confirms it; the blank and taken-name cases
        // are handled only after this press.
        person.findViewById(R.id.person_relative_name).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.name_edit_name)).setText(nick);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns null for any drawable that is not a BitmapDrawable, so the polling above keeps
        // waiting instead of failing.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The centre colour of the image the server serves at the URL. */
    private static int served(String url) throws Exception {
        // Downloads the bytes without a token and decodes them, so the colour is the one the
        // server actually stores.
        byte[] bytes = Accounts.get(url, null);
        return centre(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
