/*
 * Robolectric tests that drive the account screens by clicking real views: password login, Weibo
 * login, registration with a gallery avatar, and logout from Settings. Each test starts with no
 * signed-in user, moves from the More tab to each next activity with Host.next, and waits on
 * asynchronous work with Host.until. Results are checked in the static current user, alerts and
 * toasts, the user table, and the schemes of requests recorded in the list taken from Host.urls()
 * beforehand.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.appwyq.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in from the More tab (password, Weibo through the stand-in), register with an avatar from
 * the gallery, log out from Settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    @Before
    public void signedOut() {
        // CurrentUser is static, so clearing it keeps one test's login from leaking into the next.
        CurrentUser.currentUser = null;
    }

    /** The login dialog, as the More tab's settings row opens it while signed out. */
    static Activity loginDialog(Activity main) {
        // The settings row leads to the login dialog only while signed out; the logout test checks
        // the same path afterwards.
        tab(main, R.id.main_relative_more);
        main.findViewById(R.id.more_relative_setup).performClick();
        return Host.next(main);
    }

    @Test
    public void passwordLoginAfterEmptyAndWrongOnes() {
        // A fresh account per test, made over HTTP with Accounts.PASSWORD.
        UserInfo sam = Accounts.create("Sam");
        Activity login = loginDialog(Host.launch());
        List<URI> urls = Host.urls();
        EditText name = (EditText) login.findViewById(R.id.login_edit_name);
        EditText password = (EditText) login.findViewById(R.id.login_edit_password);
        // With both fields empty the alert appears at once, so no wait is needed.
        login.findViewById(R.id.login_image_login).performClick();
        assertEquals("请填写用户名和密码！", alertTitle());

        name.setText(Accounts.email(sam.nickname));
        password.setText("wrong1");
        login.findViewById(R.id.login_image_login).performClick();
        // A wrong password comes back asynchronously, so the test waits for its alert, and the
        // user stays unset.
        Host.until(() -> "您的用户名或密码错误!".equals(alertTitle()));
        assertNull(CurrentUser.currentUser);

        password.setText(Accounts.PASSWORD);
        login.findViewById(R.id.login_image_login).performClick();
        // A successful login finishes the dialog; id and token must match what registration handed
        // back.
        Host.until(login::isFinishing);
        assertEquals(sam.userId, CurrentUser.currentUser.userId);
        assertEquals(sam.token, CurrentUser.currentUser.token);
        assertEquals("欢迎回来: " + sam.nickname + "!", ShadowToast.getTextOfLatestToast());
        // Both tries carried the password, over https only
        assertEquals("[https, https]", Host.schemes(urls, "login"));
    }

    @Test
    public void weiboLoginMakesAnAccountThatCannotBeUnbound() {
        Activity main = Host.launch();
        Activity login = loginDialog(main);
        List<URI> urls = Host.urls();
        login.findViewById(R.id.login_image_sina).performClick();
        Host.until(login::isFinishing);
        UserInfo user = CurrentUser.currentUser;
        // The Weibo user id is read from the app's cytaren preferences, and the new account's
        // nickname is built from it.
        String uid = login.getSharedPreferences("cytaren", 0).getString("uid", null);
        assertEquals("微博用户" + uid, user.nickname);
        assertNotNull(user.token);
        assertEquals("[https]", Host.schemes(urls, "loginAsWeibo"));

        // Settings show the binding; an account made through Weibo has nothing else to log in with
        main.findViewById(R.id.more_relative_setup).performClick();
        Activity setup = Host.next(main);
        Host.until(() -> setup.findViewById(R.id.setup_relative_sinasync).isShown());
        setup.findViewById(R.id.setup_image_sinabind).performClick();
        Host.until(() -> "新浪微博用户不可解除绑定!".equals(ShadowToast.getTextOfLatestToast()));
        // The refused unbind leaves the first character of snsBind at 1.
        assertTrue(CurrentUser.currentUser.snsBind.startsWith("1"));
    }

    @Test
    public void registerWithAnAvatarFromTheGallery() throws Exception {
        Activity login = loginDialog(Host.launch());
        login.findViewById(R.id.login_text_reg).performClick();
        // Opening registration finishes the login dialog, and the registration screen is started
        // from it.
        assertTrue(login.isFinishing());
        Activity reg = Host.next(login);
        ImageView icon = (ImageView) reg.findViewById(R.id.reg_image_icon);
        icon.performClick();
        // pick returns the action of the intent the chooser started, which must be a content pick,
        // and feeds back a red image.
        assertEquals(Intent.ACTION_GET_CONTENT, pick(reg, Color.RED));
        Host.until(() -> icon.getDrawable() instanceof BitmapDrawable);
        // The shown avatar comes from the picked bytes, so its centre pixel is red.
        assertTrue(isRed(centre(((BitmapDrawable) icon.getDrawable()).getBitmap())));

        reg.findViewById(R.id.reg_button_reg).performClick();
        assertEquals("请填写昵称！", ShadowToast.getTextOfLatestToast());
        // The base-36 suffix of nanoTime keeps the nickname new on each run; a remainder of 35
        // adds just z.
        String nick = "Vera" + Long.toString(System.nanoTime() % 100000, 36);
        ((EditText) reg.findViewById(R.id.reg_edit_name)).setText(nick);
        ((EditText) reg.findViewById(R.id.reg_edit_email)).setText(Accounts.email(nick));
        ((EditText) reg.findViewById(R.id.reg_edit_password)).setText("se+cr&t1");
        List<URI> urls = Host.urls();
        reg.findViewById(R.id.reg_button_reg).performClick();
        Host.until(reg::isFinishing);
        assertEquals("[https]", Host.schemes(urls, "regByTerminal"));
        UserInfo user = CurrentUser.currentUser;
        assertEquals(nick, user.nickname);
        // The test types no city, yet this one is expected on the new user.
        assertEquals("北京,朝阳", user.city);
        // The password with "+" and "&" logs in afterwards
        assertEquals(user.userId, Host.signIn(Accounts.email(nick), "se+cr&t1").userId);
        // The avatar went up with the registration and the server now serves it
        assertTrue(user.avatarUrl.endsWith(".jpg"));
        // The avatar is fetched with no token, from the full URL built out of the stored path.
        byte[] served = Accounts.get(UrlBuilder.avatarUrl(user.avatarUrl), null);
        assertTrue(isRed(centre(BitmapFactory.decodeByteArray(served, 0, served.length))));
    }

    @Test
    public void logoutFromSettingsForgetsTheUser() {
        Accounts.signIn(Accounts.create("Tom"));
        Activity main = Host.launch();
        tab(main, R.id.main_relative_more);
        main.findViewById(R.id.more_relative_setup).performClick();
        Activity setup = Host.next(main);
        setup.findViewById(R.id.setup_relative_logout).performClick();
        Host.until(setup::isFinishing);
        assertNull(CurrentUser.currentUser);
        // Logout also empties the user table, so the next start is signed out.
        assertEquals(0, DbOperations.query(setup, "user", null, null, null).size());
        // Settings now ask for a login again
        main.findViewById(R.id.more_relative_setup).performClick();
        // Finding the login name field shows the login dialog opened instead of Settings.
        assertNotNull(Host.next(main).findViewById(R.id.login_edit_name));
    }

    /** Opens a tab of the main screen and lets its fragment come up. */
    static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        Host.until(() -> true);
    }

    /** Presses a dialog button; the dialog hands the press on through the main looper. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.until(() -> true);
    }

    /** Chooses the gallery in the open image chooser, which hands back a picture of one colour. */
    static String pick(Activity activity, int color) {
        // Item 1 of the chooser is the gallery entry; choosing it starts an activity for result,
        // whose intent is read back here.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Putting the colour in the path gives each colour its own content URI.
        Uri picked = Uri.parse("content://media/external/images/media/" + color);
        byte[] image = png(color);
        // The supplier builds a new stream each time, so the app may open the URI more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(image));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        return request.getAction();
    }

    static String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null while no alert has been shown, so a wait on the title keeps polling.
        return alert == null ? null : String.valueOf(shadowOf(alert).getTitle());
    }

    static byte[] png(int color) {
        // A solid 8 by 8 picture; PNG keeps its colour exact and ignores the quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static int centre(Bitmap bitmap) {
        // For the 8 by 8 images this reads pixel (4, 4).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** JPEG is lossy, so a picked red image comes back only nearly red. */
    static boolean isRed(int colour) {
        // Pure red is 255, 0, 0; the margins accept what JPEG compression leaves.
        return Color.red(colour) > 200 && Color.green(colour) < 60 && Color.blue(colour) < 60;
    }
}
