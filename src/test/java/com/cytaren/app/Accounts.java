package com.cytaren.app;

import static org.junit.Assert.assertEquals;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * Users of one test, made through the backend stand-in's HTTP API so the seed users stay as they
 * are for other tests; the others' actions are real requests too.
 */
final class Accounts {
    static final String PASSWORD = "secret1";

    private Accounts() {
    }

    /** A new user (email: lower-case nickname at example.com, city 上海,浦东新区): its login answer. */
    static UserInfo create(String nick) {
        Host.backend();
        String name = nick + Long.toString(System.nanoTime() % 1000000, 36);
        UserInfo user = ResponseParser.parseLoginResult(HttpHelper.fetchText(UrlBuilder.regByTerminalUrl(
                name, email(name), PASSWORD, 0, "上海,浦东新区", "")));
        assertEquals("0000", user.returnCode);
        return user;
    }

    static String email(String nick) {
        return nick.toLowerCase() + "@example.com";
    }

    /** Stores the user as the login screen does, so the app starts signed in. */
    static void signIn(UserInfo user) {
        MusicDbHelper.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    /** A GET as the given user (Bearer token, or none); the answer's bytes. */
    static byte[] get(String url, String token) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        if (token != null) {
            con.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (InputStream in = con.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static String text(String url, String token) throws Exception {
        return new String(get(url, token), StandardCharsets.UTF_8);
    }
}
