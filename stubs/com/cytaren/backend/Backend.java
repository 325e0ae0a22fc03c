// Stand-in backend: a small replacement for the app's web service, which can't be had.
// One port on 127.0.0.1 is the JVM's http and https proxy: plain requests go on to an HTTP server
// that reads host and path from the absolute request URI, answers every API request from the
// state in Store, and serves the mp3, lyric, image and update apk files whose loopback URLs it hands out;
// CONNECT (an https request) is tunnelled to an https server holding the certificate in
// backend.p12, which start() makes the JVM trust by setting.
// Run standalone: java com.cytaren.backend.Backend [port].
package com.cytaren.backend;

import com.cytaren.backend.Store.Act;
import com.cytaren.backend.Store.Msg;
import com.cytaren.backend.Store.Scene;
import com.cytaren.backend.Store.Song;
import com.cytaren.backend.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
	private static final String DIR = "stubs/com/cytaren/backend/";
	private static final String PASS = "backend";

	final Store store;
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private final String base;
	private final Map<String, byte[]> files = new HashMap<>();

	private Backend(int port) throws Exception {
		store = new Store();
		front = new ServerSocket();
		front.setReuseAddress(true);
		front.bind(new InetSocketAddress("127.0.0.1", port));
		base = "http://127.0.0.1:" + front.getLocalPort();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = open("backend.p12")) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.setExecutor(pool);
	}

	/**
	 * Starts the server on the port (0 = any free port) and points this JVM's http and https
	 * proxy settings at it, and its trust store at the server's certificate.
	 */
	public static Backend start(int port) {
		try {
			Backend b = new Backend(port);
			b.http.start();
			b.https.start();
			b.pool.execute(b::accept);
			System.setProperty("javax.net.ssl.trustStore", file("backend.p12").toString());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			return b.select();
		} catch (Exception e) {
			throw new IllegalStateException("backend not started", e);
		}
	}

	/**
	 * Points this JVM's http and https proxy settings at this server (again: a test runner that
	 * loads classes apart may have started a second server since).
	 */
	public Backend select() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + port());
		return this;
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			front.close();
		} catch (IOException e) {
		}
		pool.shutdownNow();
		for (String key : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" }) {
			System.clearProperty(key);
		}
	}

	public int port() {
		return front.getLocalPort();
	}

	public static void main(String[] args) throws IOException {
		Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend on 127.0.0.1:" + b.port() + ". Start the app's JVM with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ b.port() + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + b.port()
				+ " -Djavax.net.ssl.trustStore=" + file("backend.p12") + " -Djavax.net.ssl.trustStorePassword=" + PASS
				+ " -Djavax.net.ssl.trustStoreType=PKCS12");
	}

	/** A file of this folder: from the class path, else from the source tree. */
	static InputStream open(String name) throws IOException {
		InputStream in = Backend.class.getResourceAsStream(name);
		return in != null ? in : new FileInputStream(DIR + name);
	}

	private static Path file(String name) throws IOException {
		Path p = Paths.get(DIR + name);
		if (Files.exists(p)) {
			return p.toAbsolutePath();
		}
		Path tmp = Files.createTempFile("backend", name);
		try (InputStream in = open(name)) {
			Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
		}
		return tmp;
	}

	// ---- the proxy port: CONNECT is tunnelled to the https server, other requests relayed ----

	private void accept() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * Relays one request. Some app URLs carry unencoded text (a login name, a music code), which
	 * the HTTP server would refuse, so the request line is percent-encoded where it isn't legal,
	 * and the connection is closed after the answer so every request passes here.
	 */
	private void relay(Socket client) {
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int c = in.read();
				if (c < 0) {
					client.close();
					return;
				}
				head.append((char) c);
			}
			String h = head.toString();
			int eol = h.indexOf("\r\n"), sp1 = h.indexOf(' '), sp2 = h.lastIndexOf(' ', eol);
			boolean tunnel = h.startsWith("CONNECT ");
			Socket server = new Socket("127.0.0.1", (tunnel ? https : http).getAddress().getPort());
			if (tunnel) {
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			} else if (sp1 > 0 && sp2 > sp1) {
				StringBuilder uri = new StringBuilder();
				for (char c : h.substring(sp1 + 1, sp2).toCharArray()) {
					uri.append(c > ' ' && c < 0x7F && "\"{}|\\^`<>".indexOf(c) < 0 ? "" + c : String.format("%%%02X", (int) c));
				}
				StringBuilder out = new StringBuilder(h.substring(0, sp1 + 1)).append(uri).append(h, sp2, eol + 2);
				for (String line : h.substring(eol + 2, h.length() - 2).split("\r\n")) {
					if (!line.isEmpty() && !line.toLowerCase().matches("(proxy-)?connection:.*")) {
						out.append(line).append("\r\n");
					}
				}
				server.getOutputStream().write(out.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			}
			pool.execute(() -> pipe(client, server));
			pipe(server, client);
			server.close();
		} catch (IOException | RuntimeException e) {
		}
		try {
			client.close();
		} catch (IOException e) {
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			try {
				from.close();
				to.close();
			} catch (IOException e2) {
			}
		}
	}

	// ---- requests ----

	private static final class Req {
		String path, auth, type;
		Map<String, String> q = new HashMap<>();
		byte[] body;

		String s(String key) {
			return q.getOrDefault(key, "");
		}

		/** A value the app URL-encodes twice. */
		String decodedTwice(String key) {
			try {
				return URLDecoder.decode(s(key), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s(key);
			}
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(s(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	private static final class Reply {
		int code = 200;
		String type = "application/json; charset=utf-8", header, serve = "";
		byte[] body;
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r = new Reply();
		try {
			URI uri = ex.getRequestURI();
			Req req = new Req();
			req.path = uri.getRawPath() == null ? "/" : uri.getRawPath();
			req.auth = ex.getRequestHeaders().getFirst("Authorization");
			req.type = ex.getRequestHeaders().getFirst("Content-Type");
			req.body = ex.getRequestBody().readAllBytes();
			if (uri.getRawQuery() != null) {
				for (String pair : uri.getRawQuery().split("&")) {
					int eq = pair.indexOf('=');
					String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
					try {
						req.q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
					} catch (IllegalArgumentException e) {
						req.q.put(k, v); // raw text with a stray "%"
					}
				}
			}
			byte[] file = serveFile(req.path, r);
			if (file != null) {
				r.body = file;
			} else {
				String json;
				synchronized (store) {
					json = answer(req, r);
				}
				if (json == null) {
					r.code = 404;
					json = Store.obj("returnCode", "0001", "status", 404);
				}
				r.body = json.getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.code = 500;
			r.body = Store.obj("returnCode", "0001", "status", 500).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		if (r.header != null) {
			ex.getResponseHeaders().set("Authorization", r.header);
		}
		ex.sendResponseHeaders(r.code, r.serve.equals("nolength") ? 0 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body, 0, r.serve.equals("short") ? r.body.length / 2 : r.body.length);
		}
	}

	/** mp3, lyric and image files, or null when the path names none. */
	private byte[] serveFile(String path, Reply r) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		String stem = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		if (path.startsWith("/music/") || path.startsWith("/lrc/")) {
			Song s;
			synchronized (store) {
				s = store.songs.get(stem);
			}
			if (s == null) {
				return null;
			}
			boolean mp3 = path.startsWith("/music/");
			r.type = mp3 ? "audio/mpeg" : "text/plain; charset=utf-8";
			r.serve = mp3 ? s.serve : "";
			synchronized (files) {
				return files.computeIfAbsent(path, k -> mp3 ? Media.mp3(s.seconds) : Media.lrc(s.name, s.singer, s.seconds));
			}
		}
		if (path.startsWith("/apk/")) {
			String[] v;
			synchronized (store) {
				v = store.version;
			}
			if (!name.equals(v[2])) {
				return null;
			}
			r.type = "application/vnd.android.package-archive";
			synchronized (files) {
				return files.computeIfAbsent(path, k -> Media.apk(v[1]));
			}
		}
		boolean image = name.matches("(?i).+\\.(png|jpe?g)");
		if (path.startsWith("/img/") || (image && (path.startsWith("/user/um180/") || path.startsWith("/user/cover/")))) {
			byte[] up;
			boolean known;
			synchronized (store) {
				up = store.uploads.get(name);
				known = handedOut(path, name, stem);
			}
			if (up == null && !known) {
				return null;
			}
			r.type = up != null ? "image/jpeg" : "image/png";
			return up != null ? up : Media.png(name);
		}
		return null;
	}

	/** Whether the image path is one that the store's answers hand out: an avatar, a cover, or a song's or scene's picture. */
	private boolean handedOut(String path, String name, String stem) {
		if (path.startsWith("/user/")) {
			boolean avatar = path.startsWith("/user/um180/");
			return store.users.stream().anyMatch(u -> name.equals(avatar ? u.image : u.cover));
		}
		String key = stem.substring(stem.indexOf('_') + 1);
		return stem.startsWith("scene_") ? store.scene(parse(key)) != null
				: (stem.startsWith("album_") || stem.startsWith("artist_")) && store.songs.containsKey(key);
	}

	private User caller(Req req) {
		String a = req.auth;
		return a != null && a.startsWith("Bearer ") ? store.byCode(a.substring(7).trim()) : null;
	}

	private static String code(String c) {
		return Store.obj("returnCode", c);
	}

	private static String status(int s) {
		return Store.obj("status", s);
	}

	private String userList(List<User> list, User me, int count) {
		List<String> items = list.stream().map(u -> store.listUser(u, me, base)).collect(Collectors.toList());
		return Store.obj("returnCode", "0000", "object", Store.raw(Store.obj("count", count)), "list", Store.arr(items));
	}

	private String acts(List<Act> list, Req req, int size) {
		return store.actsAnswer(Store.page(list, req.i("cursor", 0), req.i("offset", size)), false, base);
	}

	/** Activities not erased that pass the test, newest (last made) first. */
	private List<Act> newest(java.util.function.Predicate<Act> test) {
		List<Act> out = new ArrayList<>();
		for (Act a : store.acts) {
			if (!a.erased && test.test(a)) {
				out.add(0, a);
			}
		}
		return out;
	}

	/** The newest activity of each song, songs in the order of their newest activity. */
	private static List<Act> perSong(List<Act> list) {
		Map<String, Act> out = new LinkedHashMap<>();
		for (Act a : list) {
			out.putIfAbsent(a.song.code, a);
		}
		return new ArrayList<>(out.values());
	}

	private String sceneList(List<Scene> list) {
		return Store.obj("status", 200, "response", Store.arr(list.stream()
				.map(s -> Store.obj("id", s.id, "title", s.title, "stype", s.stype, "cover", base + "/img/scene_" + s.id + ".png"))
				.collect(Collectors.toList())));
	}

	private String songResults(List<Song> list) {
		return Store.obj("status", 200, "response", Store.arr(list.stream()
				.map(s -> Store.obj("dc_musicname", s.name, "dc_singername", s.singer, "mid", s.mid, "dc_musiccode", s.code,
						"dc_musicname_capital", s.nameCap, "dc_singername_capital", s.singerCap))
				.collect(Collectors.toList())));
	}

	/**
	 * The JSON answer computed from the state, or null for an unknown request. Methods are looked
	 * up by name; findFriends is both an android.do and a v2 method.
	 */
	private String answer(Req req, Reply r) {
		String method = req.s("method");
		if (req.path.equals("/svc.do")) {
			return badges(store.user(req.i("from", -1)));
		}
		if (req.path.equals("/iphoneupload") || method.equals("uploadUserCover")) {
			return upload(req, method.equals("uploadUserCover"));
		}
		if (req.path.equals("/user/cover/" + Store.LETTERS)) {
			return pendingLetters(caller(req));
		}
		if (req.path.equals("/user/cover/" + Store.FANS)) {
			return newFans(caller(req));
		}
		if (method.equals("findFriends") && req.path.startsWith("/v2/")) {
			return weiboFriends(caller(req));
		}
		User me = caller(req);
		User u = store.user(req.i("userid", -1));
		switch (method) {
		// ---- accounts ----
		case "login": {
			String name = req.s("username");
			User x = store.users.stream().filter(y -> name.equals(y.email) || name.equals(y.nick)).findFirst().orElse(null);
			if (x == null || x.pwd == null) {
				return code("0003");
			}
			return x.pwd.equals(req.decodedTwice("password")) ? Store.obj("returnCode", "0000", "object", Store.raw(store.userObj(x, base, true))) : code("0002");
		}
		case "regByTerminal": {
			String nick = req.decodedTwice("nickname"), email = req.s("email");
			if (nick.isBlank() || email.isBlank() || req.s("pwd").isEmpty()) {
				return code("0001");
			}
			if (store.byNick(nick) != null) {
				return code("1001");
			}
			if (store.users.stream().anyMatch(y -> email.equals(y.email))) {
				return code("0007");
			}
			User x = store.newUser(nick, 0);
			x.email = email;
			x.pwd = req.s("pwd");
			x.sex = req.i("sex", 0);
			x.city = req.decodedTwice("city");
			return Store.obj("returnCode", "0000", "object", Store.raw(store.userObj(x, base, true)));
		}
		case "loginAsWeibo": {
			String sns = req.s("usersnsid");
			if (sns.isBlank() || req.s("token").isBlank()) {
				return status(400);
			}
			User x = store.users.stream().filter(y -> sns.equals(y.weibo)).findFirst().orElse(null);
			if (x == null) {
				x = store.newUser("微博用户" + sns, 0);
				x.weibo = sns;
			}
			r.header = "Bearer " + x.code;
			return Store.obj("status", 200, "response", Store.raw(store.userObj(x, base, false)));
		}
		case "bindAsWeibo": {
			String sns = req.s("usersnsid");
			if (me == null || sns.isBlank()) {
				return status(401);
			}
			if (store.users.stream().anyMatch(y -> sns.equals(y.weibo) && y != me)) {
				return status(409);
			}
			me.weibo = sns;
			return Store.obj("status", 200, "response", Store.raw(Store.obj("dc_snsbind", me.snsBind(), "dc_usercover", base + "/user/cover/" + me.cover)));
		}
		case "isBindSNS":
			return u == null ? code("0001") : Store.obj("returnCode", "0000", "object", Store.raw(Store.obj("dc_snsbind", u.snsBind())));
		case "unbindSNS":
			// A user who came in through Weibo has no other login, so it stays bound.
			if (u == null || u.weibo == null || u.pwd == null) {
				return code("0001");
			}
			u.weibo = null;
			return code("0000");
		case "saveSNS":
			if (u == null || req.s("snssavecode").isEmpty()) {
				return code("0001");
			}
			u.snsSave = req.s("snssavecode");
			return code("0000");
		case "updateUser": {
			String nick = req.decodedTwice("nickname");
			if (u == null || nick.isBlank()) {
				return code("0001");
			}
			User other = store.byNick(nick);
			if (other != null && other != u) {
				return code("1001");
			}
			u.nick = nick;
			u.city = req.decodedTwice("usercity");
			u.sex = req.i("sex", u.sex);
			u.intro = req.decodedTwice("userdes");
			return code("0000");
		}
		case "updateHead":
			if (u == null || !store.uploads.containsKey(req.s("filename"))) {
				return code("0001");
			}
			u.image = req.s("filename");
			return code("0000");
		case "getUserAllInfo": {
			if (u == null) {
				return code("0001");
			}
			String o = store.userObj(u, base, false);
			o = o.substring(0, o.length() - 1) + "," + Store.obj("relation", store.relation(store.user(req.i("myid", -1)), u),
					"dn_fanscount", store.fansOf(u.id), "dn_attcount", store.followingOf(u.id)).substring(1);
			return Store.obj("returnCode", "0000", "object", Store.raw(o));
		}
		// ---- relations ----
		case "attention":
			return code(store.follow(store.user(req.i("myid", -1)), u) ? "0000" : "0001");
		case "unAttention":
			return code(store.unfollow(store.user(req.i("myid", -1)), u) ? "0000" : "0001");
		case "getUserAtten":
		case "getUserFans": {
			if (u == null) {
				return code("0001");
			}
			boolean fans = method.equals("getUserFans");
			User viewer = store.user(req.i("myid", -1));
			List<User> all = new ArrayList<>();
			for (int k = store.follows.size() - 1; k >= 0; k--) {
				Store.Follow f = store.follows.get(k);
				if (fans ? f.to == u.id : f.from == u.id) {
					all.add(store.user(fans ? f.from : f.to));
				}
			}
			int rows = req.i("perPageRows", 20);
			return userList(Store.page(all, req.i("currentPage", 0) * rows, rows), viewer, all.size());
		}
		case "findFriends": {
			String text = req.decodedTwice("searchtext").trim().toLowerCase();
			List<User> found = text.isEmpty() ? new ArrayList<>() : store.users.stream()
					.filter(y -> y != u && y.nick.toLowerCase().contains(text)).collect(Collectors.toList());
			return userList(found, u, found.size());
		}
		case "recommandUser": {
			List<User> list = store.users.stream().filter(y -> y != me && (me == null || !store.follows(me.id, y.id)))
					.sorted(Comparator.comparingInt((User y) -> -store.fansOf(y.id))).limit(20).collect(Collectors.toList());
			return Store.obj("status", 200, "response", Store.arr(list.stream()
					.map(y -> Store.obj("dn_id", y.id, "dc_image", base + "/user/um180/" + y.image, "dc_nickname", y.nick,
							"dc_userdes", y.intro, "tag", store.relation(me, y)))
					.collect(Collectors.toList())));
		}
		// ---- messages and badges ----
		case "sendMessage": {
			User to = store.byNick(req.decodedTwice("othernick"));
			String text = req.decodedTwice("content");
			if (u == null || to == null || to == u || text.isBlank()) {
				return code("0001");
			}
			store.newMsg(u, to, text);
			return Store.obj("returnCode", "0000", "object", Store.raw(Store.obj("msgid", to.id)));
		}
		case "getMessage":
			return u == null ? Store.obj("returnCode", "0001", "list", Store.raw("[]")) : sessions(u, req);
		case "getReplyMessage":
			return u == null ? Store.obj("returnCode", "0001", "list", Store.raw("[]")) : letters(u, store.user(req.i("msgid", -1)), req);
		case "EraseNotif": {
			int n = 0;
			for (String id : req.s("nid").split("_")) {
				for (Msg m : store.msgs) {
					if (id.equals("m" + m.id) && (me == null || m.to == me.id) && !m.read) {
						m.read = true;
						n++;
					}
				}
				for (Store.Follow f : store.follows) {
					if (id.equals("f" + f.seq) && (me == null || f.to == me.id) && !f.read) {
						f.read = true;
						n++;
					}
				}
			}
			return status(n > 0 ? 200 : 404);
		}
		case "updateBadge": {
			// The app clears a kind with its code, then sends the badge text it held: that text
			// is taken as the echo of the clear, not as a code.
			int kind = req.i("count", -1);
			if (u == null) {
				return code("0001");
			}
			String echo = u.echo;
			u.echo = null;
			if (echo != null && echo.equals(req.s("count"))) {
				return code("0000");
			}
			if (kind == Store.NOTICES || kind == Store.LETTERS || kind == Store.FANS) {
				u.seen.put(kind, store.tick());
				u.echo = u.told.get(kind);
			}
			return code("0000");
		}
		case "bindAndroidPushCID":
		case "unbindAndroidPushCID": {
			String cid = req.s("cid");
			if (me == null || cid.isBlank() || cid.equals("null")) {
				return status(400);
			}
			boolean changed = method.startsWith("bind") ? me.cids.add(cid) : me.cids.remove(cid);
			return status(changed ? 200 : 304);
		}
		// ---- songs ----
		case "searchSysMusic": {
			String text = req.decodedTwice("text").trim().toLowerCase();
			List<Song> found = text.isEmpty() ? new ArrayList<>() : store.songs.values().stream()
					.filter(s -> s.name.toLowerCase().contains(text) || s.singer.toLowerCase().contains(text)).collect(Collectors.toList());
			int rows = req.i("perPageRows", 20);
			return Store.obj("returnCode", "0000", "list", Store.arr(Store.page(found, req.i("currentPage", 0) * rows, rows).stream()
					.map(s -> Store.obj("dc_musiccode", s.code, "dc_musicname", s.name, "dc_singername", s.singer, "dc_musicfrom", s.from))
					.collect(Collectors.toList())));
		}
		case "getRecommends": {
			Map<Song, Integer> score = new HashMap<>();
			for (Act a : store.acts) {
				if (!a.erased) {
					score.merge(a.song, 1, Integer::sum);
				}
			}
			return songResults(store.songs.values().stream().filter(s -> s.mid != 0)
					.sorted(Comparator.comparingInt((Song s) -> -(score.getOrDefault(s, 0) + s.listens))).limit(20).collect(Collectors.toList()));
		}
		case "addMusicToStore": {
			Song s = store.song(req.s("musiccode"));
			String name = req.decodedTwice("musicname"), singer = req.decodedTwice("singername");
			for (Song x : store.songs.values()) {
				if (s == null && x.name.equals(name) && x.singer.equals(singer)) {
					s = x;
				}
			}
			if (s == null) {
				return code("0001");
			}
			store.store(s);
			// The app shows dc_musicname_capital and dc_singername_capital as the names.
			return Store.obj("returnCode", "0000", "object", Store.raw(Store.obj("dc_musicid", s.code, "mid", s.mid,
					"dc_musicname_capital", s.name, "dc_singername_capital", s.singer)));
		}
		case "getMusicUrlByCode": {
			Song s = store.song(req.s("musiccode"));
			return s == null ? code("0001") : Store.obj("returnCode", "0000", "object", Store.raw(Store.obj(
					"urls", Store.arr(List.of(Store.q(base + "/music/" + s.code + ".mp3"))), "lyr", base + "/lrc/" + s.code + ".lrc")));
		}
		case "listenedV2":
		case "share2sns": {
			boolean share = method.equals("share2sns");
			Song s = store.song(share ? req.s("mid") : req.decodedTwice("p"));
			if (s == null) {
				return status(404);
			}
			if (share) {
				s.shares++;
			} else {
				s.listens++;
			}
			return status(200);
		}
		case "m":
			store.pings.add(req.s("t") + " " + req.s("c"));
			return status(200);
		case "report":
			if (req.decodedTwice("content").isBlank()) {
				return code("0001");
			}
			store.reports.add((u == null ? "-" : u.id) + " " + req.decodedTwice("concat") + " " + req.decodedTwice("content"));
			return code("0000");
		// ---- activities ----
		case "newburnV2":
		case "addmusicV2": {
			boolean like = method.equals("newburnV2");
			String p = req.decodedTwice("p"), act = req.decodedTwice("act");
			User x = me != null ? me : like ? store.byNick(req.decodedTwice("subjectText")) : store.byCode(req.decodedTwice("subjectText"));
			if (x == null && !like) {
				x = store.user(parse(Store.field(p, "subject")));
			}
			Song s = store.song(like ? p : Store.field(p, "relatedToUid"));
			if (s == null) {
				s = store.song(Store.field(act, "mid"));
			}
			if (s == null) {
				s = store.song(Store.field(act, "id"));
			}
			if (x == null || s == null) {
				return status(400);
			}
			store.store(s);
			int scene = like ? 0 : parse(Store.field(p, "object"));
			Scene sc = store.scene(scene);
			// A publish may name no scene (0); a named one must exist and, if custom, be the user's.
			if (!like && scene != 0 && (sc == null || (sc.stype == 1 && sc.owner != x.id))) {
				return status(403);
			}
			Act a = null;
			for (Act old : store.acts) {
				if (!old.erased && old.subject == x.id && old.song == s && old.object == scene && old.predicate == (like ? Store.LIKE : Store.PUBLISH)) {
					a = old;
				}
			}
			if (a == null) {
				a = store.newAct(like ? Store.LIKE : Store.PUBLISH, x, scene, s);
			}
			return store.actsAnswer(List.of(a), true, base);
		}
		case "markAsErased": {
			int n = 0;
			for (String id : req.s("uid").split("-")) {
				for (Act a : store.acts) {
					if (a.id.equals(id) && !a.erased && (me == null || a.subject == me.id)) {
						a.erased = true;
						n++;
					}
				}
			}
			return status(n > 0 ? 200 : 404);
		}
		case "feedUserActByCat":
			return acts(me == null ? new ArrayList<>() : store.notices(me), req, 20);
		case "getUserWall": {
			int uid = req.i("uid", -1);
			return acts(newest(a -> a.subject == uid), req, 20);
		}
		case "fetchUserAct": {
			int uid = req.i("uid", -1);
			return acts(perSong(newest(a -> a.subject == uid)), req, 50);
		}
		case "getRelatedActivities": {
			Song s = store.song(req.s("mid"));
			return acts(newest(a -> a.song == s && a.predicate == Store.LIKE), req, 20);
		}
		case "getAnonymityPlaylist":
		case "getPredefinePlaylist": {
			int sid = req.i("sid", -1);
			return acts(perSong(newest(a -> a.object == sid && a.predicate == Store.PUBLISH)), req, 20);
		}
		case "getUserDefinedPlaylist": {
			int sid = req.i("sid", -1), uid = req.i("uid", -1);
			return acts(perSong(newest(a -> a.object == sid && a.subject == uid)), req, 20);
		}
		case "getPublicPlaylist":
			return acts(publicList(req.i("sid", -1), me), req, 20);
		// ---- scenes ----
		case "fetchScenes": {
			int uid = req.i("uid", -1);
			List<Scene> list = store.scenes.stream().filter(s -> s.stype == 0 || (s.stype == 1 && s.owner == uid)).collect(Collectors.toList());
			return sceneList(Store.page(list, req.i("cursor", 0), req.i("offset", 50)));
		}
		case "createScene": {
			String name = req.decodedTwice("sname").trim();
			if (me == null || name.isEmpty()) {
				return Store.obj("status", 400, "response", Store.raw("[]"));
			}
			return sceneList(List.of(store.newScene(0, name, 1, me.id)));
		}
		case "updateSceneTitle": {
			Scene s = store.scene(req.i("lid", -1));
			String title = req.decodedTwice("title").trim();
			if (s == null || s.stype != 1 || title.isEmpty() || (me != null && s.owner != me.id)) {
				return status(403);
			}
			s.title = title;
			return status(200);
		}
		case "dellist": {
			Scene s = store.scene(req.i("listid", -1));
			if (s == null || s.stype != 1 || s.owner != req.i("userid", -1)) {
				return code("0001");
			}
			store.scenes.remove(s);
			return code("0000");
		}
		case "checkVersion":
			return versionAnswer();
		default:
			return null;
		}
	}

	private static int parse(String n) {
		try {
			return n == null ? -1 : (int) Double.parseDouble(n);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** 34 the hot chart (most liked and listened songs), 35 the latest activities, 36 those of the users followed. */
	private List<Act> publicList(int sid, User me) {
		if (sid == 34) {
			Map<Song, Integer> score = new HashMap<>();
			for (Act a : store.acts) {
				if (!a.erased) {
					score.merge(a.song, a.predicate == Store.LIKE ? 2 : 1, Integer::sum);
				}
			}
			List<Act> list = perSong(newest(a -> true));
			list.sort(Comparator.comparingInt((Act a) -> -(score.get(a.song) + a.song.listens)));
			return list;
		}
		if (sid == 35) {
			return newest(a -> true);
		}
		if (sid == 36 && me != null) {
			return newest(a -> store.follows(me.id, a.subject));
		}
		return new ArrayList<>();
	}

	private String badges(User u) {
		if (u == null) {
			return Store.obj("status", 404, "data", Store.raw("[]"));
		}
		List<String> data = new ArrayList<>();
		for (int kind : new int[] { Store.NOTICES, Store.LETTERS, Store.FANS }) {
			String text = "" + store.badge(u, kind);
			u.told.put(kind, text);
			data.add(Store.obj("type", kind, "subcount", text));
		}
		return Store.obj("status", 200, "data", Store.arr(data));
	}

	/** Conversations of the user, one a partner, the newest first. */
	private String sessions(User u, Req req) {
		Map<Integer, List<Msg>> byPartner = new LinkedHashMap<>();
		for (int k = store.msgs.size() - 1; k >= 0; k--) {
			Msg m = store.msgs.get(k);
			if (m.from == u.id || m.to == u.id) {
				byPartner.computeIfAbsent(m.from == u.id ? m.to : m.from, x -> new ArrayList<>()).add(m);
			}
		}
		List<String> items = new ArrayList<>();
		for (Map.Entry<Integer, List<Msg>> e : byPartner.entrySet()) {
			User other = store.user(e.getKey());
			Msg last = e.getValue().get(0);
			items.add(Store.obj("msgid", other.id, "dc_content", last.text, "msgcount", "" + e.getValue().size(), "dn_user_id", other.id,
					"dc_nickname", other.nick, "dc_image", base + "/user/um180/" + other.image, "dd_inserttime", last.date));
		}
		int rows = req.i("perPageRows", 20);
		return Store.obj("returnCode", "0000", "list", Store.arr(Store.page(items, req.i("currentPage", 0) * rows, rows)));
	}

	/** The letters between the user and the partner, oldest first; those to the user become read. */
	private String letters(User u, User other, Req req) {
		List<String> items = new ArrayList<>();
		for (Msg m : store.msgs) {
			if (other != null && ((m.from == u.id && m.to == other.id) || (m.from == other.id && m.to == u.id))) {
				User from = store.user(m.from), to = store.user(m.to);
				items.add(Store.obj("dn_message_id", m.id, "dd_inserttime", m.date, "dc_content", m.text, "dn_user_id", from.id,
						"user_nickname", from.nick, "user_image", base + "/user/um180/" + from.image, "dn_userother_id", to.id,
						"other_nickname", to.nick, "other_image", base + "/user/um180/" + to.image));
				if (m.to == u.id) {
					m.read = true;
				}
			}
		}
		int rows = req.i("perPageRows", 20);
		return Store.obj("returnCode", "0000", "list", Store.arr(Store.page(items, req.i("currentPage", 0) * rows, rows)));
	}

	/** Unread letters to the caller: "from" the conversation id, "uid" the notice id for EraseNotif. */
	private String pendingLetters(User me) {
		List<String> data = new ArrayList<>();
		for (Msg m : store.msgs) {
			if (me != null && m.to == me.id && !m.read) {
				data.add(Store.obj("from", "" + m.from, "uid", "m" + m.id));
			}
		}
		return Store.obj("status", me == null ? 401 : 200, "response", Store.raw(Store.obj("data", Store.arr(data))));
	}

	/** New fans of the caller not yet erased: source 3 (relations), "target" the fan, "uid" the notice id for EraseNotif. */
	private String newFans(User me) {
		List<String> data = new ArrayList<>();
		for (Store.Follow f : store.follows) {
			if (me != null && f.to == me.id && !f.read) {
				data.add(Store.obj("source", Store.FANS, "target", "" + f.from, "uid", "f" + f.seq));
			}
		}
		return Store.obj("status", me == null ? 401 : 200, "response", Store.raw(Store.obj("data", Store.arr(data))));
	}

	/** Other Weibo users; "3" is 1 when the caller has bound Weibo (snstype 3). */
	private String weiboFriends(User me) {
		if (me == null) {
			return status(401);
		}
		List<String> friends = store.users.stream().filter(y -> y != me && y.weibo != null)
				.map(y -> Store.obj("dn_id", y.id, "dc_image", base + "/user/um180/" + y.image, "dc_nickname", y.nick,
						"dn_level", y.level, "dc_city", y.city, "tag", store.relation(me, y)))
				.collect(Collectors.toList());
		return Store.obj("status", 200, "response", Store.raw(Store.obj("3", me.weibo != null ? 1 : 0, "friends", Store.arr(friends))));
	}

	/** Avatar (android.do answer) or cover (v2 answer): the file part is kept under the query's file name. */
	private String upload(Req req, boolean cover) {
		byte[] data = Media.firstPart(req.type, req.body);
		String name = req.s("filename");
		if (data == null || data.length == 0 || !name.matches("[\\w.-]+")) {
			return cover ? status(400) : code("0001");
		}
		store.uploads.put(name, data);
		User me = caller(req);
		if (cover && me != null) {
			me.cover = name;
		}
		return cover ? status(200) : code("0000");
	}

	/** Sets the version the update check offers; its apk is served under /apk/. */
	public void setVersion(int code, String name) {
		synchronized (store) {
			store.version = new String[] { "" + code, name, "cytaren-" + name + ".apk" };
		}
	}

	/**
	 * The update check (android.do?method=checkVersion): the current app version, from the seed's
	 * "version" line (code, name, apk file).
	 */
	String versionAnswer() {
		return Store.obj("returnCode", "0000", "object", Store.raw(Store.obj("dn_versioncode", Integer.parseInt(store.version[0]),
				"dc_versionname", store.version[1], "dc_url", base + "/apk/" + store.version[2])));
	}
}
