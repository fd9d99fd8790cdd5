// Replacement of the app's web service: a small working server (JDK HttpServer, data in memory) answering the
// calls of the client code as its providers build them and its models read the answers.
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceReplacement implements HttpHandler {

	private static final int PAGE_SIZE = 50;
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final long TOKEN_LIFETIME_MILLIS = 30L * 24 * 3600 * 1000;

	private final HttpServer server;
	private final ExecutorService executor;
	private String minimumVersion = "1.0";

	private final List<Account> accounts = new ArrayList<Account>();
	// Upload order, oldest first.
	private final List<Quiz> quizzes = new ArrayList<Quiz>();
	private final Map<Long, List<String>> pushRegistrationIds = new HashMap<Long, List<String>>();
	private long lastUploadTime;

	private static class Account {
		long id;
		String email, password, nickname, firstname, lastname, gender, imageUrl, facebookId, token;
		Long birthday;
	}

	private static class Quiz {
		long seq;
		long ownerId;
		JSONObject json;
		long uploadTime;
		byte[] photo, filteredPhoto, thumbPhoto;
		Set<Long> likers = new HashSet<Long>();
	}

	private static class Reply {
		int status;
		String contentType;
		byte[] body;

		Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}
	}

	private WebServiceReplacement(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/**
	 * Starts a server on 127.0.0.1; port 0 takes a free port.
	 */
	public static WebServiceReplacement start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "web-service-replacement");
			thread.setDaemon(true);
			return thread;
		});
		WebServiceReplacement replacement = new WebServiceReplacement(server, executor);
		server.createContext("/", replacement);
		server.setExecutor(executor);
		server.start();
		return replacement;
	}

	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/**
	 * Requests whose version is below this one get 406.
	 */
	public synchronized void setMinimumVersion(String version) {
		minimumVersion = version;
	}

	/**
	 * Push registration ids sent by the user, oldest first (for tests).
	 */
	public synchronized List<String> getPushRegistrationIds(long userId) {
		List<String> ids = pushRegistrationIds.get(userId);
		return ids == null ? new ArrayList<String>() : new ArrayList<String>(ids);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		WebServiceReplacement replacement = start(port);
		System.out.println(replacement.getRootUrl());
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Reply reply;
			try {
				synchronized (this) {
					reply = answer(exchange, body);
				}
			} catch (JSONException e) {
				reply = error(400, "bad json");
			} catch (RuntimeException e) {
				reply = error(500, String.valueOf(e));
			}
			exchange.getResponseHeaders().set("Content-Type", reply.contentType);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			if (reply.body.length > 0) {
				OutputStream out = exchange.getResponseBody();
				out.write(reply.body);
				out.close();
			}
		} finally {
			exchange.close();
		}
	}

	private Reply answer(HttpExchange exchange, byte[] body) throws JSONException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getRawPath().substring(1);
		Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
		String[] parts = path.split("/");

		String version = header(exchange, "version");
		if (version == null) {
			version = query.get("version");
		}
		if (version != null && compareVersions(version, minimumVersion) < 0) {
			return error(406, "version too old");
		}

		// The caller: null when no token is sent; a wrong token is refused here.
		Account user = null;
		String token = header(exchange, "access_token");
		String userId = header(exchange, "user_id");
		if (token == null && "clear.jpg".equals(parts[parts.length - 1])) {
			token = query.get("access_token");
			userId = query.get("user_id");
		}
		// An empty token (a null header value) counts as none.
		if (token != null && !token.isEmpty()) {
			user = accountById(parseLong(userId));
			if (user == null || !token.equals(user.token)) {
				return error(401, "bad token");
			}
		}

		boolean post = "POST".equals(method);
		boolean get = "GET".equals(method);
		if (post && path.equals("ws/users/new")) {
			return signUp(new JSONObject(new String(body, StandardCharsets.UTF_8)));
		}
		if (post && path.equals("ws/users/access")) {
			return access(parseForm(new String(body, StandardCharsets.UTF_8)));
		}
		if (get && path.equals("ws/quizs/wall")) {
			return wall(user, "wall", query.get("after"));
		}
		if (get && path.equals("ws/questionnaires/defaults")) {
			return questionBank();
		}
		if (get && parts.length == 3 && parts[0].equals("photos")) {
			Quiz quiz = quizById(decode(parts[1]));
			byte[] bytes = quiz == null ? null
					: parts[2].equals("thumb-photo.jpg") ? quiz.thumbPhoto
					: parts[2].equals("filtered-photo.jpg") ? quiz.filteredPhoto : null;
			return bytes == null ? error(404, "not found") : new Reply(200, "image/jpeg", bytes);
		}

		boolean known = (post && (path.equals("ws/push/android/register") || path.equals("ws/quizs/new")))
				|| (get && (path.equals("ws/quizs/sharedWithFacebookFriends") || path.equals("ws/quizs/sharedWithMe")))
				|| (get && parts.length == 3 && parts[0].equals("ws") && parts[1].equals("quizs"))
				|| (post && parts.length == 4 && path.startsWith("ws/quizs/") && parts[3].equals("like"))
				|| (get && parts.length == 5 && path.startsWith("ws/quizs/") && path.endsWith("/photos/clear.jpg"));
		if (!known) {
			return error(404, "not found");
		}
		if (user == null) {
			return error(401, "no token");
		}
		if (path.equals("ws/push/android/register")) {
			String registrationId = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("push_registration_id");
			if (!pushRegistrationIds.containsKey(user.id)) {
				pushRegistrationIds.put(user.id, new ArrayList<String>());
			}
			pushRegistrationIds.get(user.id).add(registrationId);
			return json(200, new JSONObject().put("status", "ok"));
		}
		if (path.equals("ws/quizs/new")) {
			return upload(user, exchange, body);
		}
		if (path.equals("ws/quizs/sharedWithFacebookFriends")) {
			return wall(user, "friends", query.get("after"));
		}
		if (path.equals("ws/quizs/sharedWithMe")) {
			return wall(user, "withMe", query.get("after"));
		}
		Quiz quiz = quizById(decode(parts[2]));
		if (quiz == null) {
			return error(404, "not found");
		}
		if (parts.length == 3) {
			return json(200, quizJson(quiz));
		}
		if (parts.length == 4) {
			quiz.likers.add(user.id);
			return json(200, new JSONObject().put("like_counter", quiz.likers.size()));
		}
		return quiz.photo == null ? error(404, "not found") : new Reply(200, "image/jpeg", quiz.photo);
	}

	/********** accounts **********/

	private Reply signUp(JSONObject request) throws JSONException {
		Account account = new Account();
		if (request.has("facebook_id")) {
			String facebookId = request.getString("facebook_id");
			JSONObject facebookUser = facebookUser(facebookId, request.optString("facebook_access_token", null));
			if (facebookUser == null) {
				return error(403, "facebook refused");
			}
			// The app signs up again with Facebook after a log-out: the account it already has.
			if (accountByFacebookId(facebookId) != null) {
				return json(200, accountJson(accountByFacebookId(facebookId)));
			}
			account.facebookId = facebookId;
			account.firstname = facebookUser.optString("first_name", "");
			account.lastname = facebookUser.optString("last_name", "");
			account.nickname = facebookUser.optString("name", (account.firstname + " " + account.lastname).trim());
			account.email = facebookUser.optString("email", null);
			account.gender = facebookUser.optString("gender", null);
			account.imageUrl = "https://graph.facebook.com/" + facebookId + "/picture";
		} else {
			String email = request.optString("email", "");
			String password = request.optString("password", "");
			if (email.isEmpty() || password.isEmpty()) {
				return error(400, "email and password needed");
			}
			if (accountByEmail(email) != null) {
				return error(409, "email taken");
			}
			account.email = email;
			account.password = password;
			account.nickname = request.optString("nickname", "");
			account.firstname = request.optString("firstname", "");
			account.lastname = request.optString("lastname", "");
			account.gender = request.optString("gender", null);
			if (request.has("birthday")) {
				account.birthday = request.getLong("birthday");
			}
			account.imageUrl = " ";
		}
		account.id = accounts.size() + 1;
		account.token = "tok-" + UUID.randomUUID();
		accounts.add(account);
		return json(200, accountJson(account));
	}

	private Reply access(Map<String, String> form) throws JSONException {
		Account account;
		if (form.containsKey("facebook_id")) {
			String facebookId = form.get("facebook_id");
			account = facebookUser(facebookId, form.get("facebook_access_token")) == null ? null
					: accountByFacebookId(facebookId);
		} else {
			account = accountByEmail(form.get("email"));
			if (account != null && (account.password == null || !account.password.equals(form.get("password")))) {
				account = null;
			}
		}
		if (account == null) {
			return error(403, "access refused");
		}
		return json(200, accountJson(account));
	}

	private JSONObject accountJson(Account account) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("user_id", account.id);
		json.put("nickname", account.nickname);
		json.put("access_token", account.token);
		json.put("token_expiration_date", formatDate(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
		json.put("image_url", account.imageUrl);
		json.put("gender", account.gender);
		if (account.birthday != null) {
			json.put("birthday", account.birthday.longValue());
		}
		json.put("email", account.email);
		json.put("firstname", account.firstname);
		json.put("lastname", account.lastname);
		return json;
	}

	private Account accountById(long id) {
		for (Account account : accounts) {
			if (account.id == id) {
				return account;
			}
		}
		return null;
	}

	private Account accountByEmail(String email) {
		for (Account account : accounts) {
			if (email != null && email.equalsIgnoreCase(account.email)) {
				return account;
			}
		}
		return null;
	}

	private Account accountByFacebookId(String facebookId) {
		for (Account account : accounts) {
			if (facebookId != null && facebookId.equals(account.facebookId)) {
				return account;
			}
		}
		return null;
	}

	/********** Facebook stand-in's users file **********/

	/**
	 * The user of the file when the token is the stand-in's token for that id, else null.
	 */
	private static JSONObject facebookUser(String facebookId, String facebookToken) {
		// Facebook is never contacted here. A token passes only when it equals "fb-token-"
		// followed by the id, and the user data comes from the file named by the
		// bravilin.facebook.users property. The real Graph API, by contrast, accepts only access
		// tokens that Facebook itself issued.
		if (facebookId == null || !("fb-token-" + facebookId).equals(facebookToken)) {
			return null;
		}
		return facebookUsers().get(facebookId);
	}

	private static Map<String, JSONObject> facebookUsers() {
		Map<String, JSONObject> users = new HashMap<String, JSONObject>();
		String path = System.getProperty("bravilin.facebook.users");
		if (path == null || path.isEmpty()) {
			return users;
		}
		try {
			JSONArray array = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8))
					.getJSONArray("users");
			for (int i = 0; i < array.length(); i++) {
				JSONObject user = array.getJSONObject(i);
				users.put(user.getString("id"), user);
			}
		} catch (IOException | JSONException e) {
			// an unreadable file counts as no users
		}
		return users;
	}

	private static boolean areFacebookFriends(Map<String, JSONObject> users, String first, String second) {
		return listsFriend(users.get(first), second) || listsFriend(users.get(second), first);
	}

	private static boolean listsFriend(JSONObject user, String friendId) {
		JSONArray friends = user == null ? null : user.optJSONArray("friends");
		for (int i = 0; friends != null && i < friends.length(); i++) {
			if (friends.optString(i).equals(friendId)) {
				return true;
			}
		}
		return false;
	}

	/********** quizzes **********/

	private Reply upload(Account user, HttpExchange exchange, byte[] body) throws JSONException {
		String boundary = null;
		for (String contentType : exchange.getRequestHeaders().getOrDefault("Content-Type", new ArrayList<String>())) {
			int at = contentType.indexOf("boundary=");
			if (contentType.startsWith("multipart/form-data") && at >= 0) {
				boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
			}
		}
		if (boundary == null) {
			return error(400, "multipart/form-data expected");
		}
		Map<String, byte[]> fields = parseMultipart(body, boundary);
		if (!fields.containsKey("quiz")) {
			return error(400, "quiz part missing");
		}
		Quiz quiz = new Quiz();
		quiz.seq = quizzes.size() + 1;
		quiz.ownerId = user.id;
		quiz.json = new JSONObject(new String(fields.get("quiz"), StandardCharsets.UTF_8));
		// Upload times rise by at least a second, so the client's order by upload time is the upload order.
		quiz.uploadTime = Math.max(System.currentTimeMillis(), lastUploadTime + 1000);
		lastUploadTime = quiz.uploadTime;
		quiz.photo = fields.get("photo");
		quiz.filteredPhoto = fields.get("filtered_photo");
		quiz.thumbPhoto = fields.get("thumb_photo");
		quizzes.add(quiz);
		return json(200, new JSONObject().put("quiz_id", String.valueOf(quiz.seq)));
	}

	/**
	 * One page of a wall, newest first, of the quizzes older than the marker when one is given.
	 */
	private Reply wall(Account user, String wall, String after) throws JSONException {
		long before = Long.MAX_VALUE;
		if (after != null) {
			try {
				before = Long.parseLong(after);
			} catch (NumberFormatException e) {
				return error(400, "bad marker");
			}
		}
		Map<String, JSONObject> facebookUsers = wall.equals("friends") ? facebookUsers() : null;
		String userFacebookId = user == null ? null : user.facebookId;
		JSONArray page = new JSONArray();
		for (int i = quizzes.size() - 1; i >= 0 && page.length() < PAGE_SIZE; i--) {
			Quiz quiz = quizzes.get(i);
			if (quiz.seq >= before) {
				continue;
			}
			boolean shown;
			if (wall.equals("wall")) {
				shown = quiz.json.optBoolean("public_shared");
			} else if (wall.equals("friends")) {
				Account owner = accountById(quiz.ownerId);
				shown = quiz.json.optBoolean("shared_with_all_facebook_friends") && userFacebookId != null
						&& owner != null && owner.facebookId != null
						&& areFacebookFriends(facebookUsers, userFacebookId, owner.facebookId);
			} else {
				JSONArray authorized = quiz.json.optJSONArray("authorized_facebook_user_ids");
				shown = false;
				for (int j = 0; userFacebookId != null && authorized != null && j < authorized.length(); j++) {
					shown |= userFacebookId.equals(authorized.optString(j));
				}
			}
			if (shown) {
				page.put(quizJson(quiz));
			}
		}
		return json(200, new JSONObject().put("quizs", page));
	}

	/**
	 * The quiz as WPChallenge.getChallengeFromJson reads it.
	 */
	private JSONObject quizJson(Quiz quiz) throws JSONException {
		Account owner = accountById(quiz.ownerId);
		JSONObject json = new JSONObject();
		json.put("quiz_id", String.valueOf(quiz.seq));
		json.put("title", quiz.json.optString("title", ""));
		json.put("owner_thumbnail_URL", quiz.json.optString("owner_thumbnail_URL", owner.imageUrl));
		json.put("owner_nickname", quiz.json.optString("owner_nickname", owner.nickname));
		json.put("upload_time", formatDate(quiz.uploadTime));
		Object questionnaire = quiz.json.opt("questionnaire");
		JSONArray questions = questionnaire instanceof JSONArray ? (JSONArray) questionnaire
				: questionnaire instanceof JSONObject ? ((JSONObject) questionnaire).optJSONArray("questions") : null;
		json.put("questionnaire", questions == null ? new JSONArray() : questions);
		json.put("marker", String.valueOf(quiz.seq));
		json.put("like", new JSONObject().put("like_counter", quiz.likers.size()));
		json.put("public_shared", quiz.json.optBoolean("public_shared"));
		json.put("shared_with_all_facebook_friends", quiz.json.optBoolean("shared_with_all_facebook_friends"));
		json.put("authorized_facebook_user_ids", quiz.json.optJSONArray("authorized_facebook_user_ids"));
		return json;
	}

	private Quiz quizById(String id) {
		for (Quiz quiz : quizzes) {
			if (String.valueOf(quiz.seq).equals(id)) {
				return quiz;
			}
		}
		return null;
	}

	/********** question bank **********/

	private Reply questionBank() throws JSONException {
		String path = System.getProperty("bravilin.question.bank");
		File file = new File(path == null || path.isEmpty() ? "stubs/question-bank.json" : path);
		try {
			JSONObject bank = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			return json(200, new JSONObject().put("questions", bank.getJSONArray("questions")));
		} catch (IOException e) {
			return error(500, "question bank unreadable");
		}
	}

	/********** helpers **********/

	private static Reply json(int status, JSONObject json) {
		return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply error(int status, String message) {
		try {
			return json(status, new JSONObject().put("error", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String header(HttpExchange exchange, String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	private static String formatDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+0000'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	/**
	 * Compares dotted versions numerically ("1.10" is above "1.9"); a missing or bad part counts as 0.
	 */
	private static int compareVersions(String first, String second) {
		String[] a = first.trim().split("\\.");
		String[] b = second.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? parseLong(a[i]) : 0;
			long y = i < b.length ? parseLong(b[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			return text;
		}
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					form.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
				}
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	/**
	 * The parts of a multipart/form-data body by name.
	 */
	private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int partStart = at + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, headerEnd, partStart);
			if (headersEnd < 0) {
				break;
			}
			int contentEnd = indexOf(body, nextDelimiter, headersEnd + 4);
			if (contentEnd < 0) {
				break;
			}
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
			Matcher name = PART_NAME.matcher(headers);
			if (name.find()) {
				byte[] content = new byte[contentEnd - headersEnd - 4];
				System.arraycopy(body, headersEnd + 4, content, 0, content.length);
				fields.put(name.group(1), content);
			}
			at = contentEnd + 2;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
