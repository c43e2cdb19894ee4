/*
 * Stand-in for the SNS game server (a game's server is not part of this project). A plain HTTP
 * server on 127.0.0.1 that answers the paths of UrlConfig with the JSON the SDK's tasks read,
 * computed from what it was sent: tokens per client and IMSI, users by token, scores by game and
 * score_key, achievements, messages (dynamics and screenshots) and log requests. Avatar and icon
 * URLs get a small PNG placeholder. It keeps everything in memory.
 */
package snsserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsServer {

	/** A request as the server received it. */
	public static class Received {
		public final String path;
		public final Map<String, String> params;
		public final Headers headers;

		Received(String path, Map<String, String> params, Headers headers) {
			this.path = path;
			this.params = params;
			this.headers = headers;
		}
	}

	/** A dynamic or screenshot sent to msg/send.json. */
	public static class Message {
		public final int gid;
		public final int userId;
		public final String type;
		public final String text;
		public final byte[] image;

		Message(int gid, int userId, String type, String text, byte[] image) {
			this.gid = gid;
			this.userId = userId;
			this.type = type;
			this.text = text;
			this.image = image;
		}
	}

	private static class Game {
		int gid;
		String name;
		String packageName;
		String developer;
	}

	private static class User {
		int id;
		String nickname;
		String phone;
	}

	private static class Score {
		int gid;
		String key;
		User user;
		int score;
		long time;
	}

	private final HttpServer http;
	private final String base;
	private final byte[] png;

	private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
	private final Map<String, String[]> clients = new HashMap<String, String[]>();
	private final Map<String, User> usersByImsi = new HashMap<String, User>();
	private final Map<String, String> tokensByClientImsi = new HashMap<String, String>();
	private final Map<String, User> usersByToken = new HashMap<String, User>();
	private final List<String> started = new ArrayList<String>();
	private final List<Score> scores = new ArrayList<Score>();

	public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	public final List<String> achievements = Collections.synchronizedList(new ArrayList<String>());
	public final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
	public final List<String> logouts = Collections.synchronizedList(new ArrayList<String>());

	public SnsServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				image.setRGB(x, y, new Color(0x42, 0x9f, 0xff).getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		png = out.toByteArray();
		http.createContext("/", this::handle);
		http.start();
	}

	/** The address the server answers on, e.g. http://127.0.0.1:43210. */
	public String getBase() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addGame(int gid, String name, String packageName, String developer) {
		Game game = new Game();
		game.gid = gid;
		game.name = name;
		game.packageName = packageName;
		game.developer = developer;
		games.put(gid, game);
	}

	/** Registers a client of game gid, which it answers to server.json and oauth/access_token. */
	public synchronized void addClient(String clientId, String clientSecret, int gid) {
		clients.put(clientId, new String[] { clientSecret, String.valueOf(gid) });
	}

	/** Forgets all it was sent (users, tokens, scores, messages, requests), keeping its games and clients. */
	public synchronized void reset() {
		usersByImsi.clear();
		tokensByClientImsi.clear();
		usersByToken.clear();
		started.clear();
		scores.clear();
		received.clear();
		achievements.clear();
		messages.clear();
		logouts.clear();
	}

	/** The requests received so far on a path. */
	public synchronized List<Received> received(String path) {
		List<Received> list = new ArrayList<Received>();
		for (Received r : received) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), params, files);
		}
		received.add(new Received(path, params, ex.getRequestHeaders()));
		try {
			if (path.startsWith("/head/") || path.startsWith("/icon/")) {
				send(ex, 200, "image/png", png);
				return;
			}
			JSONObject reply = answer(path, params, files);
			if (reply == null) {
				send(ex, path.endsWith("msg/send.json") ? 403 : 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException | RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject answer(String path, Map<String, String> p, Map<String, byte[]> files) throws JSONException {
		if (path.equals("/api/v1/sns/server.json")) {
			String[] client = client(p);
			if (client == null) {
				return code(-1);
			}
			return code(0).put("ext", new JSONObject().put("server_path", base).put("gid", Integer.parseInt(client[1])));
		}
		if (path.equals("/oauth/access_token")) {
			String[] client = client(p);
			if (client == null) {
				return code(-1);
			}
			String imsi = p.get("imsi");
			User user = usersByImsi.get(imsi);
			if (user == null) {
				user = new User();
				user.id = usersByImsi.size() + 1;
				user.nickname = "玩家" + user.id;
				user.phone = String.valueOf(13800000000L + user.id);
				usersByImsi.put(imsi, user);
			}
			String token = tokensByClientImsi.get(p.get("client_id") + "|" + imsi);
			if (token == null) {
				token = UUID.randomUUID().toString().replace("-", "");
				tokensByClientImsi.put(p.get("client_id") + "|" + imsi, token);
				usersByToken.put(token, user);
			}
			return code(0).put("ext", new JSONObject().put("access_token", token));
		}
		if (path.equals("/api/v1/sns/log/set.json")) {
			return code(0);
		}
		if (path.equals("/api/v1/sns/user/dev/game.json")) {
			Game game = games.get(intParam(p, "gid"));
			JSONArray content = new JSONArray();
			for (Game g : games.values()) {
				if (game != null && g.developer.equals(game.developer)) {
					content.put(game(g));
				}
			}
			return code(0).put("ext", new JSONObject().put("content", content));
		}

		// Every other path answers for the user of access_token.
		if (!p.containsKey("access_token") || p.get("access_token").isEmpty()) {
			return files.isEmpty() ? code(-302) : null;
		}
		User user = usersByToken.get(p.get("access_token"));
		if (user == null) {
			return files.isEmpty() ? code(-301) : null;
		}
		int gid = intParam(p, "gid");
		switch (path) {
		case "/api/v1/user/nickname.json": {
			boolean isNew = !started.contains(gid + "|" + user.id);
			if (isNew) {
				started.add(gid + "|" + user.id);
			}
			return code(0).put("ext", new JSONObject().put("is_new_user", isNew ? 1 : 0).put("ref_user",
					new JSONObject().put("id", user.id).put("nickname", user.nickname).put("phone", user.phone)));
		}
		case "/api/v1/sns/game/user/logout.json":
			logouts.add(gid + "|" + user.id);
			return code(0);
		case "/api/v1/sns/game/user.json": {
			JSONObject users = new JSONObject();
			for (Score s : board(gid, "mark", false)) {
				if (s.user != user) {
					users.put(String.valueOf(s.user.id),
							new JSONObject().put("id", s.user.id).put("head_url", base + "/head/" + s.user.id + ".png"));
				}
			}
			return code(0).put("ext",
					new JSONObject().put("main", new JSONObject().put("total", users.length())).put("ref_users", users));
		}
		case "/api/v1/sns/user/status.json": {
			int count = 0;
			for (Message m : messages) {
				if (m.gid == gid && m.userId != user.id) {
					count++;
				}
			}
			return code(0).put("ext", new JSONObject().put("all_status", count));
		}
		case "/api/v1/sns/user/interest/game.json": {
			JSONArray content = new JSONArray();
			for (Game g : games.values()) {
				if (g.gid != gid) {
					content.put(new JSONObject().put("gid", g.gid).put("name", g.name).put("icon_url", icon(g)));
				}
			}
			return code(0).put("ext", new JSONObject().put("content", content));
		}
		case "/api/v1/sns/game/recommend.json": {
			JSONArray content = new JSONArray();
			for (Game g : games.values()) {
				content.put(game(g));
			}
			return code(0).put("ext", new JSONObject().put("page", 1).put("total", content.length()).put("content", content));
		}
		case "/api/v1/sns/game/score.json": {
			String key = p.get("score_key");
			if ("2".equals(p.get("score_type"))) {
				achievements.add(gid + "|" + user.id + "|" + key + "|" + p.get("score_name"));
				return code(0);
			}
			int value = intParam(p, "score");
			if (value <= 0) {
				return code(-1);
			}
			Score s = new Score();
			s.gid = gid;
			s.key = key;
			s.user = user;
			s.score = value;
			s.time = System.currentTimeMillis();
			scores.add(s);
			return code(0).put("ext", mark(user, board(gid, key, false)));
		}
		case "/api/v1/sns/game/user/markinfo.json":
			return code(0).put("ext", mark(user, board(gid, p.get("score_key"), "1".equals(p.get("rank_type")))));
		case "/api/v1/sns/game/rank.json": {
			List<Score> board = board(gid, p.get("score_key"), "1".equals(p.get("rank_type")));
			int size = intParam(p, "page_size");
			int from = Math.min(board.size(), intParam(p, "page") * size);
			JSONArray content = new JSONArray();
			for (Score s : board.subList(from, Math.min(board.size(), from + size))) {
				content.put(new JSONObject().put("id", s.user.id).put("nickname", s.user.nickname)
						.put("head_url", base + "/head/" + s.user.id + ".png").put("score", s.score)
						.put("count_flowers", 0).put("last_time", s.time).put("gid", gid));
			}
			return code(0).put("ext", new JSONObject().put("page", 1).put("total", board.size()).put("content", content));
		}
		case "/api/v1/sns/msg/send.json":
			if (files.isEmpty()) {
				messages.add(new Message(gid, user.id, "dynamic", p.get("model") + ":" + p.get("msg"), null));
			} else {
				messages.add(new Message(gid, user.id, "screenshot", p.get("file_type"), files.values().iterator().next()));
			}
			return code(0);
		default:
			return null;
		}
	}

	/** Each user's best score in game gid under key ("mark": any key), today only when day, best first. */
	private List<Score> board(int gid, String key, boolean day) {
		Map<User, Score> best = new LinkedHashMap<User, Score>();
		LocalDate today = LocalDate.now();
		for (Score s : scores) {
			boolean ofDay = LocalDate.ofInstant(java.time.Instant.ofEpochMilli(s.time), ZoneId.systemDefault()).equals(today);
			if (s.gid == gid && ("mark".equals(key) || s.key.equals(key)) && (!day || ofDay)) {
				Score b = best.get(s.user);
				if (b == null || s.score > b.score) {
					best.put(s.user, s);
				}
			}
		}
		List<Score> list = new ArrayList<Score>(best.values());
		list.sort((a, b) -> b.score - a.score);
		return list;
	}

	/** The user's place on a board: best score, rank, total and the player just above. */
	private JSONObject mark(User user, List<Score> board) throws JSONException {
		JSONObject o = new JSONObject().put("id", user.id).put("nickname", user.nickname)
				.put("head_url", base + "/head/" + user.id + ".png").put("count_all", board.size());
		for (int i = 0; i < board.size(); i++) {
			if (board.get(i).user == user) {
				o.put("score", board.get(i).score).put("count_rank", i + 1);
				if (i > 0) {
					o.put("pre_id", board.get(i - 1).user.id).put("pre_nickname", board.get(i - 1).user.nickname);
				}
			}
		}
		return o;
	}

	private JSONObject game(Game g) throws JSONException {
		int players = 0;
		for (String s : started) {
			if (s.startsWith(g.gid + "|")) {
				players++;
			}
		}
		return new JSONObject().put("gid", g.gid).put("name", g.name).put("icon_url", icon(g))
				.put("download_url", base + "/download/" + g.gid + ".apk").put("tag", "[\"休闲\"]").put("size", 2048)
				.put("count_user", players).put("package_name", g.packageName);
	}

	private String icon(Game g) {
		return base + "/icon/" + g.gid + ".png";
	}

	private String[] client(Map<String, String> p) {
		String[] client = clients.get(p.get("client_id"));
		return client != null && client[0].equals(p.get("client_secret")) ? client : null;
	}

	private static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private static int intParam(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String name = eq < 0 ? pair : pair.substring(0, eq);
					String value = eq < 0 ? "" : pair.substring(eq + 1);
					params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	/** Splits a multipart/form-data body into its text fields and its files. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, part.length() - 2);
			int n = head.indexOf("name=\"") + 6;
			String name = head.substring(n, head.indexOf('"', n));
			int f = head.indexOf("filename=\"");
			if (f >= 0) {
				files.put(head.substring(f + 10, head.indexOf('"', f + 10)), content.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
