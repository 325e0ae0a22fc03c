/*
 * Tests how ResponseParser.parseActivityList handles activity lists whose optional parts are empty
 * or missing, and checks that ActivityReporter.sendPing carries client JSON in a request URL
 * without changing it. The list tests build their input from activity(), which fixes every field
 * except the id, the context and any extra trailing fields. The ping test starts a local
 * HttpServer and points the JVM's HTTP proxy properties at it, so the outgoing request lands
 * there. The handler keeps the raw query, the test decodes it, and the old proxy properties are
 * put back afterwards.
 */
package com.cytaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.file.ActivityReporter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity-list parser's optional parts, and the ping's client JSON in its URL. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJsonTest {

    /**
     * JSONObject.quote turns the context into a JSON string literal, so the context travels as
     * text that holds JSON, not as a nested object. The extra text is pasted in raw just before
     * the closing brace, so a non-empty value must start with a comma. Every activity names
     * "s1001" as relatedToUid.
     */
    private static String activity(String id, String context, String more) {
        return "{\"id\":\"" + id + "\",\"version\":1,\"predicate\":1,\"subject\":2,\"subjectText\":\"Bob\",\"object\":12,"
                + "\"objectText\":\"起床\",\"objectType\":98,\"whom\":1,\"whomText\":\"Alice\",\"relatedTo\":1,"
                + "\"relatedToType\":97,\"relatedToUid\":\"s1001\",\"relatedToText\":\"s\",\"dateCreated\":\"2026-12-01 07:30:00\","
                + "\"context\":" + JSONObject.quote(context) + more + "}";
    }

    @Test
    public void emptyParentAndRootIdsAreNotTaken() {
        // One music entry whose musiccode equals the activities' relatedToUid, so a parsed
        // activity can pick up its song name from here.
        String music = "\"musiclist\":[{\"musiccode\":\"s1001\",\"musicname\":\"Morning Light\",\"singername\":\"Sunrise Band\","
                + "\"mid\":1,\"musicname_capital\":\"M\",\"singername_capital\":\"S\",\"albumpicurl\":\"a\",\"artistpicurl\":\"b\"}]";
        // a1 has parent id "0" and root id ""; a2 names a1 as both parent and root. The only
        // actcount entry gives a1 a lis_count of 7.
        String json = "{\"response\":{\"data\":["
                + activity("a1", "{\"map\":{\"parent\":{\"id\":\"0\"},\"root\":{\"id\":\"\"}}}", "") + ","
                + activity("a2", "{\"map\":{\"parent\":{\"id\":\"a1\"},\"root\":{\"id\":\"a1\"}}}", "")
                + "],\"extra\":{" + music + ",\"userlist\":[],\"actcount\":[{\"auuid\":\"a1\",\"lis_count\":7}]}}}";
        List list = ResponseParser.parseActivityList(json, 1, false);
        SongInfo first = (SongInfo) list.get(0);
        SongInfo second = (SongInfo) list.get(1);
        // No root: the listen count is the activity's own.
        assertEquals("0", first.rootId);
        assertNull(first.parentId);
        assertEquals(7, first.listenCount);
        // A reply counts its root's listens.
        assertEquals("a1", second.parentId);
        assertEquals(7, second.listenCount);
        // The name is joined from musiclist through relatedToUid "s1001".
        assertEquals("Morning Light", second.musicName);
    }

    @Test
    public void listWithoutMusicAndUserListsKeepsItsActivities() {
        // No musiclist or userlist, and an empty actcount. b2 carries one sub whose subject number
        // matches no user.
        String json = "{\"response\":{\"data\":["
                + activity("b1", "{}", "") + ","
                + activity("b2", "{}", ",\"subs\":[{\"id\":\"b3\",\"subject\":4,\"subjectText\":\"Dave\"}]")
                + "],\"extra\":{\"actcount\":[]}}}";
        List list = ResponseParser.parseActivityList(json, 1, false);
        // Both activities survive even though the lists they would be joined with are absent.
        assertEquals(2, list.size());
        SongInfo second = (SongInfo) list.get(1);
        // With no music list, musicCode still comes from relatedToUid.
        assertEquals("s1001", second.musicCode);
        // The sub's user is not listed, so the activity's own subject stands in.
        assertEquals(1, second.subs.size());
        assertEquals("Bob", ((SongInfo) second.subs.get(0)).userName);
    }

    @Test
    public void pingCarriesClientJsonIntact() throws Exception {
        // The handler runs on the server's own thread, so the query is handed over through an
        // AtomicReference.
        AtomicReference<String> query = new AtomicReference<>();
        // Port 0 lets the system choose a free port; the real port is read back below for the
        // proxy setting.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw, still-encoded query is kept so the test does the decoding itself and can
            // check the escaping.
            query.set(exchange.getRequestURI().getRawQuery());
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The current proxy settings are saved so the finally block can put them back; either one
        // may be null.
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Requests made through the JVM's default HTTP proxy handling now reach the local server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            // The state text holds '&', '#' and spaces. These break a query unless they are
            // percent-encoded.
            JSONObject client = new JSONObject().put("musiccode", "s1001").put("state", "Morning Light & more #1");
            ActivityReporter.sendPing(0, client);
            // Turns the main looper until the handler has recorded a query, and fails after thirty
            // seconds.
            Host.until(() -> query.get() != null);
            String c = null;
            // The split runs on the raw query, so an encoded '&' inside the value stays as %26 and
            // does not split the pair.
            for (String pair : query.get().split("&")) {
                if (pair.startsWith("c=")) {
                    // substring(2) drops the "c=" prefix.
                    c = URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                }
            }
            // The decoded text must equal the client object's exact toString(), not just parse to
            // the same values.
            assertEquals(client.toString(), c);
        } finally {
            server.stop(0);
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    /**
     * A null value means the property was not set before, so it is cleared. System.setProperty
     * would throw NullPointerException on a null value.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
