/*
 * Stand-in for the app's family server and for the two Facebook graph calls the app makes: the
 * real servers cannot be had. A small HTTP server on this machine's loopback address that keeps
 * real state in memory for what the app sends (families, rooms, applications, usage, block events,
 * devices, purchases, posts) and answers discovery from the catalogue in catalog.json beside it,
 * which grows with the applications families post. Run alone: see README.md.
 */
package com.mibetro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class FamilyServer {

	public static final int DEFAULT_PORT = 8765;

	/** Feature names in catalog.json and the ids the app's protocol gives them. */
	private static final Map<String, String> FEATURE_IDS = new HashMap<String, String>();
	static {
		FEATURE_IDS.put("everyone", "4da885308b61464f69000011");
		FEATURE_IDS.put("road_trip", "4da885658b61464f69000020");
		FEATURE_IDS.put("membership", "4da885ce8b61464f6900003b");
		FEATURE_IDS.put("social", "4da885f28b61464f69000047");
		FEATURE_IDS.put("educational", "4dd6a6d68b6146413f000008");
		FEATURE_IDS.put("family", "4dc2e4bd8b614666e1000004");
	}

	/** One family: its id, primary email and room of package names. */
	public static final class Family {
		public final String id;
		public final String email;
		public final Set<String> room = new LinkedHashSet<String>();
		public final Set<String> posted = new LinkedHashSet<String>();
		public final List<String> purchases = new ArrayList<String>();

		Family(String id, String email) {
			this.id = id;
			this.email = email;
		}
	}

	private final HttpServer server;
	/** package name -> catalogue entry (the data file's fields) */
	final Map<String, JSONObject> catalogue = new LinkedHashMap<String, JSONObject>();
	public final Map<String, Family> families = new LinkedHashMap<String, Family>();
	public final Set<String> tokens = new LinkedHashSet<String>();
	public final List<JSONObject> usage = new ArrayList<JSONObject>();
	public final List<JSONObject> blockEvents = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> devices = new LinkedHashMap<String, JSONObject>();
	public final List<JSONObject> posts = new ArrayList<JSONObject>();

	public FamilyServer(int port, Path catalogFile) throws IOException, JSONException {
		JSONArray apps = new JSONArray(new String(Files.readAllBytes(catalogFile), StandardCharsets.UTF_8));
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			catalogue.put(app.getString("package_name"), app);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
	}

	/** Starts a server on the default port unless one already answers there; null if one does. */
	public static FamilyServer startIfNone() throws IOException, JSONException {
		try {
			new java.net.Socket(InetAddress.getLoopbackAddress(), DEFAULT_PORT).close();
			return null;
		} catch (IOException none) {
			FamilyServer s = new FamilyServer(DEFAULT_PORT, defaultCatalog());
			s.start();
			return s;
		}
	}

	static Path defaultCatalog() {
		return Paths.get(System.getProperty("catalog", "stubs/server/catalog.json"));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new FamilyServer(port, defaultCatalog()).start();
		System.out.println("Family server listening on http://localhost:" + port + "/");
	}

	// ------------------------------------------------------------------------------------ //

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, Object value) {
			return new Reply(status, "application/json", value.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			String body = read(ex.getRequestBody());
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			synchronized (this) {
				reply = route(ex.getRequestMethod(), path, query, body, base);
			}
		} catch (Exception e) {
			reply = Reply.json(400, "{\"error\": " + JSONObject.quote(String.valueOf(e)) + "}");
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		// no kept-alive connections: a client never holds one across a server restart
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private Reply route(String method, String path, Map<String, String> query, String body, String base) throws Exception {
		String[] p = path.replaceAll("^/+|/+$", "").split("/");
		if (p[0].equals("images")) {
			return new Reply(200, "image/png", png(p[p.length - 1]));
		}
		if (p[0].equals("developer")) {
			// an application's icon by its id: developer/application/<id>/icon/
			return new Reply(200, "image/png", png(p[2]));
		}
		if (p[0].equals("apk")) {
			return new Reply(200, "application/vnd.android.package-archive", apk(p[p.length - 1]));
		}
		if (p[0].equals("share") && p.length > 1 && families.containsKey(p[1])) {
			return new Reply(200, "text/html", sharePage(families.get(p[1])).getBytes(StandardCharsets.UTF_8));
		}
		if (p[0].equals("graph")) {
			return graph(method, p, query, body);
		}
		if (!p[0].equals("api") || p.length < 2) {
			return Reply.json(404, new JSONObject().put("error", "not found"));
		}
		if (p[1].equals("family") && p.length == 3 && p[2].equals("token")) {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			return Reply.json(200, new JSONObject().put("token", token));
		}
		// A call that carries a token is checked; an unknown one has expired.
		if (query.containsKey("token") && !tokens.contains(query.get("token"))) {
			return Reply.json(401, new JSONObject().put("error_code", -2).put("error", "token expired"));
		}
		switch (p[1]) {
		case "family":
			return family(method, p, body, base);
		case "application":
			return application(p, body, base);
		case "usage":
			usage.add(new JSONObject(body));
			return Reply.json(200, new JSONObject().put("stored", usage.size()));
		case "block_event":
			blockEvents.add(new JSONObject(body));
			return Reply.json(200, new JSONObject().put("stored", blockEvents.size()));
		case "device":
			devices.put(p[2], new JSONObject(body));
			return Reply.json(200, new JSONObject().put("device", p[2]));
		default:
			return Reply.json(404, new JSONObject().put("error", "not found"));
		}
	}

	private Reply family(String method, String[] p, String body, String base) throws Exception {
		if (p[2].equals("login")) {
			return login(new JSONObject(body));
		}
		Family family = families.get(p[2]);
		if (family == null) {
			return Reply.json(404, new JSONObject().put("error", "no such family"));
		}
		String what = p.length > 3 ? p[3] : "";
		if (what.equals("room") && method.equals("POST")) {
			JSONObject change = new JSONObject(body);
			for (String pkg : packages(change.optJSONArray("include"))) {
				family.room.add(pkg);
			}
			for (String pkg : packages(change.optJSONArray("exclude"))) {
				family.room.remove(pkg);
			}
			return Reply.json(200, new JSONArray(family.room));
		}
		if (what.equals("room") || what.equals("member")) {
			return Reply.json(200, new JSONArray(family.room));
		}
		if (what.equals("application")) {
			JSONObject app = new JSONObject(body);
			String pkg = app.getString("package_name");
			post(family, pkg, app.getString("name"));
			return Reply.json(200, new JSONObject().put("application", appObject(catalogue.get(pkg), base)));
		}
		if (what.equals("promoted")) {
			for (JSONObject app : notInRoom(family)) {
				if (app.optBoolean("promoted")) {
					return Reply.json(200, appObject(app, base));
				}
			}
			return Reply.json(404, new JSONObject().put("error", "nothing promoted"));
		}
		if (what.equals("recommendation")) {
			int page = Integer.parseInt(p[5]);
			int size = Integer.parseInt(p[7]);
			List<JSONObject> apps = notInRoom(family);
			JSONObject result = new JSONObject();
			for (int i = page * size; i < Math.min(apps.size(), (page + 1) * size); i++) {
				result.put(apps.get(i).getString("id"), appObject(apps.get(i), base).put("order", i));
			}
			return Reply.json(200, result);
		}
		if (what.equals("share")) {
			return Reply.json(200, new JSONObject().put("url", base + "share/" + family.id + "/"));
		}
		if (what.equals("purchase")) {
			family.purchases.add(p[4]);
			return Reply.json(200, new JSONObject().put("purchases", family.purchases.size()));
		}
		return Reply.json(404, new JSONObject().put("error", "not found"));
	}

	/**
	 * Makes the family of the first Google email (or the Facebook email) once; its room starts as
	 * the posted applications that the catalogue has reviewed.
	 */
	private Reply login(JSONObject setup) throws JSONException {
		JSONArray emails = setup.optJSONArray("google_emails");
		String email = emails != null && emails.length() > 0 ? emails.getString(0)
				: setup.getJSONObject("facebook").getString("email");
		Family family = null;
		for (Family f : families.values()) {
			if (f.email.equals(email)) {
				family = f;
			}
		}
		if (family == null) {
			family = new Family(Integer.toString(families.size() + 1), email);
			families.put(family.id, family);
			JSONArray apps = setup.getJSONArray("applications");
			for (int i = 0; i < apps.length(); i++) {
				String pkg = apps.getJSONObject(i).getString("package_name");
				if (catalogue.containsKey(pkg) && catalogue.get(pkg).has("rating")) {
					family.room.add(pkg);
				}
				post(family, pkg, apps.getJSONObject(i).getString("name"));
			}
		}
		return Reply.json(200, new JSONObject().put("family_id", family.id).put("email", family.email)
				.put("room", new JSONArray(family.room)));
	}

	private void post(Family family, String pkg, String name) throws JSONException {
		family.posted.add(pkg);
		if (!catalogue.containsKey(pkg)) {
			catalogue.put(pkg, new JSONObject().put("id", Integer.toString(catalogue.size() + 1))
					.put("slug", pkg.replace('.', '-')).put("package_name", pkg).put("name", name));
		}
	}

	private Reply application(String[] p, String body, String base) throws JSONException {
		if (p.length > 2 && p[2].equals("info")) {
			JSONArray asked = new JSONArray(body);
			JSONObject result = new JSONObject();
			for (int i = 0; i < asked.length(); i++) {
				JSONObject app = catalogue.get(asked.getString(i));
				if (app != null) {
					result.put(asked.getString(i), appObject(app, base));
				}
			}
			return Reply.json(200, result);
		}
		// similar apps: the others that share a feature with the app of this slug
		JSONObject of = null;
		for (JSONObject app : catalogue.values()) {
			if (app.getString("slug").equals(p[2])) {
				of = app;
			}
		}
		if (of == null) {
			return Reply.json(404, new JSONObject().put("error", "no such application"));
		}
		JSONObject result = new JSONObject();
		for (JSONObject app : catalogue.values()) {
			if (app != of && shareFeature(app, of)) {
				result.put(app.getString("id"), appObject(app, base));
			}
		}
		return Reply.json(200, result);
	}

	private static boolean shareFeature(JSONObject a, JSONObject b) {
		JSONArray fa = a.optJSONArray("features");
		JSONArray fb = b.optJSONArray("features");
		if (fa == null || fb == null) {
			return false;
		}
		for (int i = 0; i < fa.length(); i++) {
			for (int j = 0; j < fb.length(); j++) {
				if (fa.opt(i).equals(fb.opt(j))) {
					return true;
				}
			}
		}
		return false;
	}

	private List<JSONObject> notInRoom(Family family) {
		List<JSONObject> apps = new ArrayList<JSONObject>();
		for (JSONObject app : catalogue.values()) {
			if (app.has("rating") && !family.room.contains(app.optString("package_name"))) {
				apps.add(app);
			}
		}
		return apps;
	}

	/** The app object the app parses (AppInfo), built from a catalogue entry. */
	private static JSONObject appObject(JSONObject app, String base) throws JSONException {
		String slug = app.getString("slug");
		JSONObject o = new JSONObject().put("id", app.getString("id")).put("slug", slug)
				.put("package_name", app.getString("package_name")).put("name", app.getString("name"))
				.put("icon_s3_url", base + "images/" + slug + ".png");
		if (app.has("rating")) {
			JSONArray features = new JSONArray();
			JSONArray names = app.getJSONArray("features");
			for (int i = 0; i < names.length(); i++) {
				features.put(new JSONObject().put("id", FEATURE_IDS.get(names.getString(i))));
			}
			JSONArray links = new JSONArray().put(new JSONObject()
					.put("url", "market://details?id=" + app.getString("package_name"))
					.put("store", "market").put("price", app.getDouble("price")));
			o.put("reviewed_application", new JSONObject().put("is_valid", true).put("rating", app.getInt("rating"))
					.put("avg_rating", app.getDouble("avg_rating")).put("cool", app.getString("cool"))
					.put("drool", app.getString("drool")).put("features", features).put("purchase_links", links));
			o.put("scraped_application", new JSONObject().put("html_description", app.getString("description"))
					.put("developer", new JSONObject().put("company", app.getString("developer")))
					.put("screenshots", new JSONArray().put(base + "images/" + slug + "-1.png")
							.put(base + "images/" + slug + "-2.png")));
		}
		return o;
	}

	private static List<String> packages(JSONArray list) throws JSONException {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list != null && i < list.length(); i++) {
			names.add(list.getJSONObject(i).getString("package_name"));
		}
		return names;
	}

	private String sharePage(Family family) {
		StringBuilder html = new StringBuilder("<html><body><h1>Our family's apps</h1><ul>");
		for (String pkg : family.room) {
			JSONObject app = catalogue.get(pkg);
			html.append("<li>").append(app != null ? app.optString("name", pkg) : pkg).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	/** The Facebook graph: me gives the id of the token's user; a feed post is kept. */
	private Reply graph(String method, String[] p, Map<String, String> query, String body) throws JSONException {
		if (p.length == 2 && p[1].equals("me")) {
			String token = query.get("access_token");
			if (token == null || token.isEmpty()) {
				return Reply.json(400, new JSONObject().put("error", "no access token"));
			}
			// Any non-empty token is accepted here, and the user id is taken from a hash of the
			// token, unlike the Facebook Graph API, which rejects tokens it did not issue and
			// returns the id of the token's real user.
			return Reply.json(200, new JSONObject().put("id", Integer.toHexString(token.hashCode())));
		}
		if (p.length == 3 && p[2].equals("feed") && method.equals("POST")) {
			JSONObject post = new JSONObject().put("to", p[1]);
			for (Map.Entry<String, String> e : parseQuery(body).entrySet()) {
				post.put(e.getKey(), e.getValue());
			}
			posts.add(post);
			return Reply.json(200, new JSONObject().put("id", p[1] + "_" + posts.size()));
		}
		return Reply.json(404, new JSONObject().put("error", "not found"));
	}

	// ------------------------------------------------------------------------------------ //

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return query;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			query.put(key, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** A 32x32 placeholder PNG in one solid colour taken from the name. */
	static byte[] png(String name) throws IOException {
		int rgb = name.hashCode() & 0xFFFFFF;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 32; y++) {
			raw.write(0);
			for (int x = 0; x < 32; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[8192];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", new byte[] { 0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		java.io.DataOutputStream d = new java.io.DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}

	/** A placeholder package file: a zip holding a text manifest that names the package. */
	static byte[] apk(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
		zip.write(("<manifest package=\"" + name.replaceAll("\\.apk$", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
