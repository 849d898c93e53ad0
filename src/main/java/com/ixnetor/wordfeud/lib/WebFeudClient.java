/*
 * Wraps a JSON-over-HTTP game server API: most public methods build a JSON body, send it through
 * postJson to a path joined onto mServerRoot, and turn the parsed reply into a WebFeudResponse via
 * fromResponse. Every request goes through one lazily created DefaultHttpClient, whose cookie
 * store carries the session cookie from call to call. The login and account-creation methods read
 * that cookie back after their request and return it as the response extra, and setSessionCookie
 * puts a saved one back. Transport errors and non-2xx replies surface as ConnectionException,
 * while unparsable reply bodies surface as JSONException. Avatars are the one non-JSON path,
 * fetched as raw bytes with a GET from a separately configurable address.
 */
package com.ixnetor.wordfeud.lib;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFeudClient {
	
	private static final String TAG = "WebFeudClient";
	
	/**
	 * Name of the cookie that getWordFeudCookie looks for in the shared cookie store after a login
	 * or account creation.
	 */
	private static final String SESSION_COOKIE = "sessionid";

	private static final String URL_LOGIN_BY_USERNAME = "/user/login/";
	private static final String URL_LOGIN_BY_EMAIL = "/user/login/email/";
	private static final String URL_LOGIN_BY_ID = "/user/login/id/";
	private static final String URL_CREATE_USER = "/user/create/";
	private static final String URL_CREATE_RANDOM_REQUEST = "/random_request/create/";
	private static final String URL_NEW_INVITATION = "/invite/new/";
	private static final String URL_LIST_RANDOM_REQUESTS = "/user/random_requests/";
	private static final String URL_LIST_RECENT_GAMES = "/user/games/";
	private static final String URL_GET_GAME = "/game/";
	private static final String URL_MOVE = "/game/%d/move/";
	private static final String URL_SWAP = "/game/%d/swap/";
	private static final String URL_PASS = "/game/%d/pass/";
	private static final String URL_RESIGN = "/game/%d/resign/";
	private static final String URL_GET_MESSAGES = "/game/%d/chat/";
	private static final String URL_SEND_MESSAGE = "/game/%d/chat/send/";
	private static final String URL_USER_STATUS = "/user/status/";
	private static final String URL_ACCEPT_INVITATION = "/invite/%d/accept/";
	private static final String URL_REJECT_INVITATION = "/invite/%d/reject/";
	private static final String URL_UPLOAD_AVATAR = "/user/avatar/upload/";
	/**
	 * Absolute format, not joined onto mServerRoot; it takes the avatar size first and the user id
	 * second.
	 */
	private static final String URL_DOWNLOAD_AVATAR = "http://avatars.tilegame.example/%d/%d";
	private static final String URL_NOTIFICATIONS = "/user/notifications/";
	private static final String URL_BOARD_SQUARES = "/board/%d/";
	private static final String URL_TILE_POINTS = "/tile_points/%d/";
	private static final String URL_INIT_PASSWORD_RESET_BY_EMAIL = "/user/password/reset/";
	private static final String URL_INIT_PASSWORD_RESET_BY_USERNAME = "/user/password/reset/by_username/"; 
	private static final String URL_SET_USERNAME = "/user/username/set/";
	private static final String URL_SET_EMAIL = "/user/email/set/";
	private static final String URL_SET_PASSWORD = "/user/password/set/";
	private static final String URL_REGISTER_DEVICE = "/user/c2dm/register/";
	private static final String URL_UNREGISTER_DEVICE = "/user/c2dm/unregister/";
	private static final String URL_RESUME_NOTIFICATIONS = "/user/notifications/resume/";
	private static final String URL_LIST_RELATIONSHIPS = "/user/relationships/";
	private static final String URL_CREATE_RELATIONSHIP = "/relationship/create/";
	private static final String URL_DELETE_RELATIONSHIP = "/relationship/%d/delete/";
	private static final String URL_USER_SEARCH = "/user/search/";
	private static final String URL_REPORT_USER = "/user/report/";
	
	/**
	 * Milliseconds allowed to open a connection; applied once in getClient.
	 */
	private static final int HTTP_CONNECT_TIMEOUT = 15000;
	/**
	 * Milliseconds of socket inactivity (SO_TIMEOUT) allowed while waiting for data, not a limit
	 * on the whole request.
	 */
	private static final int HTTP_REQUEST_TIMEOUT = 25000;

	/**
	 * Prefix for every relative path below; paths start with "/", so a root ending in "/" would
	 * produce a double slash.
	 */
	private final String mServerRoot;
	/**
	 * Format string used by getDownloadAvatarUrl; replaceable through setAvatarUrl.
	 */
	private String mAvatarUrl = URL_DOWNLOAD_AVATAR;
	/**
	 * Created on first use by getClient and reused afterwards, so its cookie store holds the
	 * session for all later calls.
	 */
	private DefaultHttpClient mHttpClient;
	
	public WebFeudClient(String serverRoot) {
		mServerRoot = serverRoot;
	}
	
	/**
	 * Replaces the avatar address; the format takes the size and then the id.
	 */
	public void setAvatarUrl(String avatarUrlFormat) {
		mAvatarUrl = avatarUrlFormat;
	}
	
	/**
	 * Produces e.g. "WebFeudClient/<version> (Android <release>)"; read only once, when getClient
	 * first builds the client.
	 */
	private String getUserAgent() {
		return "WebFeudClient/" + WordFeudConfig.VERSION_NAME + " (Android " + Build.VERSION.RELEASE + ")";
	}
	
	/** Login **/
	
	public WebFeudResponse loginByUsername(String username, String password) throws ConnectionException, JSONException {
		// The cookie is read only after postJson returns, so the store already holds any session
		// cookie the reply set; a failed login leaves the extra null.
		JSONObject json = new JSONObject();
		json.put("username", username);
		json.put("password", password);
		JSONObject response = postJson(getLoginByUsernameUrl(), json);
		WebFeudResponse wfResponse = WebFeudResponse.fromResponse(response);
		wfResponse.setExtra(getWordFeudCookie());
		return wfResponse;
	}
	
	/**
	 * Same flow as loginByUsername, keyed by email; the session cookie (or null) is attached as
	 * the extra.
	 */
	public WebFeudResponse loginByEmail(String email, String password) throws ConnectionException, JSONException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password", password);
		JSONObject response = postJson(getLoginByEmailUrl(), json);
		WebFeudResponse wfResponse = WebFeudResponse.fromResponse(response);
		wfResponse.setExtra(getWordFeudCookie());
		return wfResponse;
	}
	
	/**
	 * Same flow as loginByUsername, keyed by numeric user id.
	 */
	public WebFeudResponse loginById(long id, String password) throws ConnectionException, JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("password", password);
		JSONObject response = postJson(getLoginByIdUrl(), json);
		WebFeudResponse wfResponse = WebFeudResponse.fromResponse(response);
		wfResponse.setExtra(getWordFeudCookie());
		return wfResponse;
	}
	
	/**
	 * Variant that also registers the device for push messages in the same request, using the same
	 * device fields as registerDevice.
	 */
	public WebFeudResponse loginById(long id, String password, String deviceId, String registrationId) throws ConnectionException, JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("password", password);
		json.put("device_id", deviceId);
		json.put("registration_id", registrationId);
		json.put("device_type", 0);
		JSONObject response = postJson(getLoginByIdUrl(), json);
		WebFeudResponse wfResponse = WebFeudResponse.fromResponse(response);
		wfResponse.setExtra(getWordFeudCookie());
		return wfResponse;
	}
	
	/**
	 * Restores a previously saved session so later requests are sent authenticated without logging
	 * in again.
	 */
	public void setSessionCookie(Cookie cookie) {
		getClient().getCookieStore().addCookie(cookie);
	}
	
	/**
	 * Creating an account also yields a session cookie, attached as the extra just like the login
	 * methods.
	 */
	public WebFeudResponse createUser(String username, String email, String password) throws ConnectionException, JSONException {
		JSONObject json = new JSONObject();
		json.put("username", username);
		json.put("email", email);
		json.put("password", password);
		JSONObject response = postJson(getCreateUserUrl(), json);
		WebFeudResponse wfResponse = WebFeudResponse.fromResponse(response);
		wfResponse.setExtra(getWordFeudCookie());
		return wfResponse;
	}
	
	public WebFeudResponse createRandomRequest(String boardType, int ruleset) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("board_type", boardType);
		json.put("ruleset", ruleset);
		JSONObject response = postJson(getCreateRandomRequestUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Sent through getJson, which posts an empty "[]" body.
	 */
	public WebFeudResponse listRandomRequests() throws JSONException, ConnectionException {
		JSONObject response = getJson(listRandomRequestsUrl());
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse listRecentGames() throws JSONException, ConnectionException {
		JSONObject response = getJson(listRecentGamesUrl());
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * getGameUrl builds the path by concatenation, e.g. id 42 gives "<root>/game/42/".
	 */
	public WebFeudResponse getGame(long id) throws JSONException, ConnectionException {
		JSONObject response = getJson(getGameUrl(id));
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * The body comes entirely from Move.toJson, which is given the game for context.
	 */
	public WebFeudResponse move(long gameId, Move move, Game game) throws JSONException, ConnectionException {
		JSONObject json = move.toJson(game);
		JSONObject response = postJson(getMoveUrl(gameId), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Tiles become a JSON array of one-character strings, a blank tile becoming an empty string:
	 * tiles A, blank, B give ["A","","B"].
	 */
	public WebFeudResponse swap(long gameId, Tile[] tiles) throws JSONException, ConnectionException {
		JSONArray jsonTiles = new JSONArray();
		for (int i = 0; i < tiles.length; i++) {
			Tile tile = tiles[i];
			// Appending "" to the letter turns the char into a one-character String.
			jsonTiles.put(tile.isBlank() ? "" : tile.getLetter() + "");
		}
		JSONObject json = new JSONObject();
		json.put("tiles", jsonTiles);
		JSONObject response = postJson(getSwapUrl(gameId), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * No body is built; the body-less postJson sends "[]".
	 */
	public WebFeudResponse pass(long gameId) throws JSONException, ConnectionException {
		JSONObject response = postJson(getPassUrl(gameId));
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse resign(long gameId) throws JSONException, ConnectionException {
		JSONObject response = postJson(getResignUrl(gameId));
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse getChatMessages(long gameId) throws JSONException, ConnectionException {
		JSONObject response = getJson(getMessagesUrl(gameId));
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse sendChatMessage(long gameId, String message) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("message", message);
		JSONObject response = postJson(getSendMessageUrl(gameId), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Sent as a POST with a "[]" body, like every getJson call.
	 */
	public WebFeudResponse getUserStatus() throws JSONException, ConnectionException {
		JSONObject response = getJson(getStatusUrl());
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * One invitee field takes either a username or an email; the server tells them apart.
	 */
	public WebFeudResponse newInvitation(String usernameOrEmail, String boardType, int ruleset) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("invitee", usernameOrEmail);
		json.put("board_type", boardType);
		json.put("ruleset", ruleset);
		JSONObject response = postJson(getNewInvitationUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse acceptInvitation(long inviteId) throws JSONException, ConnectionException {
		JSONObject response = postJson(getAcceptInvitationUrl(inviteId));
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse rejectInvitation(long inviteId) throws JSONException, ConnectionException {
		JSONObject response = postJson(getRejectInvitationUrl(inviteId));
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * imageData is passed through unchanged as a JSON string; any encoding of the image is up to
	 * the caller.
	 */
	public WebFeudResponse uploadAvatar(String imageData) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("image_data", imageData);
		JSONObject response = postJson(getUploadAvatarUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Returns the raw reply bytes, or null when the reply has no entity; never parsed as JSON.
	 */
	public byte[] downloadAvatar(long id, int avatarSize) throws ConnectionException {
		return getByteArray(getDownloadAvatarUrl(id, avatarSize));
	}
	
	public WebFeudResponse getNotifications() throws JSONException, ConnectionException {
		JSONObject response = getJson(getNotificationsUrl());
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * The id is formatted into the path, e.g. 3 gives "<root>/board/3/".
	 */
	public WebFeudResponse getBoard(int id) throws JSONException, ConnectionException {
		JSONObject response = getJson(getBoardSquaresUrl(id));
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Tile point values are fetched per ruleset, which is formatted into the path.
	 */
	public WebFeudResponse getTilePoints(int ruleset) throws JSONException, ConnectionException {
		JSONObject response = getJson(getTilePointsUrl(ruleset));
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse initPasswordResetByEmail(String email) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		JSONObject response = postJson(getInitPasswordResetByEmailUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse initPasswordResetByUsername(String username) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("username", username);
		JSONObject response = postJson(getInitPasswordResetByUsernameUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse setUsername(String username) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("username", username);
		JSONObject response = postJson(getSetUsernameUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse setEmail(String email) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		JSONObject response = postJson(getSetEmailUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse setPassword(String password) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("password", password);
		JSONObject response = postJson(getSetPasswordUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * device_type is sent as the same fixed 0 as in the four-argument loginById.
	 */
	public WebFeudResponse registerDevice(String deviceId, String registrationId) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("device_id", deviceId);
		json.put("registration_id", registrationId);
		json.put("device_type", 0);
		JSONObject response = postJson(getRegisterDeviceUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse unregisterDevice(String deviceId) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("device_id", deviceId);
		JSONObject response = postJson(getUnregisterDeviceUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	public WebFeudResponse resumeNotifications() throws JSONException, ConnectionException {
		JSONObject response = postJson(getResumeNotificationsUrl());
		return WebFeudResponse.fromResponse(response);
	}

	/**
	 * Sent through the body-less postJson, which posts "[]".
	 */
	public WebFeudResponse listRelationships() throws JSONException, ConnectionException {
		JSONObject response = postJson(getListRelationshipsUrl());
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Overload that names the related user by numeric id.
	 */
	public WebFeudResponse createRelationship(long userId, int type) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("id", userId);
		json.put("type", type);
		JSONObject response = postJson(getCreateRelationshipUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * Overload that names the related user by username or email, under a different JSON key than
	 * the id overload.
	 */
	public WebFeudResponse createRelationship(String usernameOrEmail, int type) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("username_or_email", usernameOrEmail);
		json.put("type", type);
		JSONObject response = postJson(getCreateRelationshipUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}

	
	public WebFeudResponse deleteRelationship(long relatedUserId) throws JSONException, ConnectionException {
		JSONObject response = postJson(getDeleteRelationshipUrl(relatedUserId));
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * The query goes in a POST body under "username_or_email", the same key the string
	 * createRelationship uses.
	 */
	public WebFeudResponse userSearch(String usernameOrEmail) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("username_or_email", usernameOrEmail);
		JSONObject response = postJson(getUserSearchUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	/**
	 * A single tag is wrapped in a one-element array; comment is always empty and attach_chat_log
	 * is always false.
	 */
	public WebFeudResponse reportUser(long userId, String tag, long gameId) throws JSONException, ConnectionException {
		JSONObject json = new JSONObject();
		json.put("user_id", userId);
		json.put("tags", new JSONArray().put(tag));
		json.put("comment", "");
		json.put("attach_chat_log", false);
		json.put("game_id", gameId);
		JSONObject response = postJson(getReportUserUrl(), json);
		return WebFeudResponse.fromResponse(response);
	}
	
	
	/** Helpers **/
	
	private Cookie getWordFeudCookie() {
		// Linear scan of the shared cookie store for the session cookie; returns the first match,
		// or null if none is stored.
		Cookie cookie = null;
		for (Cookie c : getClient().getCookieStore().getCookies()) {
			if (c.getName().equals(SESSION_COOKIE)) {
				cookie = c;
				break;
			}
		}
		return cookie;
	}
	
	/**
	 * getString throws JSONException when "type" is missing, so a reply without it makes
	 * fromResponse throw.
	 */
	private static String getErrorType(JSONObject content) throws JSONException {
		return content.getString("type");
	}
	
	private static String getErrorMessage(JSONObject content) throws JSONException {
		return content.getString("message");
	}

	/**
	 * optJSONObject returns null rather than throwing when "content" is absent or is not an
	 * object.
	 */
	private static JSONObject getResponseObject(JSONObject response) {
		return response.optJSONObject("content");
	}
	
	private JSONArray getResponseArray(JSONObject response) throws JSONException {
		return response.getJSONArray("content");
	}
	
	/**
	 * getString throws JSONException when "status" is missing, so every reply must carry one.
	 */
	private static String getStatusCode(JSONObject response) throws JSONException {
		return response.getString("status");
	}
	
	// Request body for logging, with any password masked
	private static String redactPassword(JSONObject data) throws JSONException {
		// Bodies without a top-level "password" key are logged as they are; only that top-level
		// key is masked.
		if (!data.has("password"))
			return data.toString();
		// Masking happens on a copy re-parsed from text, so the JSONObject actually sent keeps the
		// real password.
		JSONObject copy = new JSONObject(data.toString());
		copy.put("password", "***");
		return copy.toString();
	}
	
	/**
	 * Serialises data as UTF-8 JSON, posts it, and parses the reply text into a JSONObject.
	 */
	private JSONObject postJson(String url, JSONObject data) throws ConnectionException, JSONException {
		String response = "";
		
		try {
			HttpPost httpPost = new HttpPost(url);

			String requestContent = data.toString();
			// The charset argument makes the body UTF-8 regardless of the platform default.
			StringEntity se = new StringEntity(requestContent, "UTF-8");
			se.setContentType("application/json");
			httpPost.setEntity(se);
			
			// Logging uses the redacted copy, so a debug log never shows the password from a
			// login, create or password-set body.
			if (WordFeudConfig.DEBUG)
				logPost(httpPost, redactPassword(data));
			
			// BasicResponseHandler returns the body as a String and throws for statuses of 300 and
			// above, which the catch below turns into ConnectionException.
			ResponseHandler<String> handler = new BasicResponseHandler();
			response = getClient().execute(httpPost, handler);
			
			if (WordFeudConfig.DEBUG)
				logResponse(response);
			
		} catch (Exception e) {
			if (WordFeudConfig.DEBUG)
				Log.e(TAG, e.getMessage(), e);
			
			// Every failure inside the try, including I/O errors, timeouts and HTTP error
			// statuses, reaches callers as ConnectionException.
			throw new ConnectionException(e);
		}
		
		// Parsing sits outside the try, so a reply body that is not a JSON object throws
		// JSONException rather than ConnectionException.
		return new JSONObject(response);
	}
	
	/**
	 * Variant for endpoints with no parameters; it always sends an empty JSON array as the body.
	 */
	private JSONObject postJson(String url) throws ConnectionException, JSONException {
		String response = "";

		try {
			HttpPost httpPost = new HttpPost(url);
			
			// The body is the JSON text "[]" rather than an empty string.
			String requestContent = "[]";
			StringEntity se = new StringEntity(requestContent, "UTF-8");
			se.setContentType("application/json");
			httpPost.setEntity(se);
			
			if (WordFeudConfig.DEBUG)
				logPost(httpPost, requestContent);
			
			ResponseHandler<String> handler = new BasicResponseHandler();
			response = getClient().execute(httpPost, handler);
			
			if (WordFeudConfig.DEBUG)
				logResponse(response);
			
		} catch (Exception e) {
			if (WordFeudConfig.DEBUG)
				Log.e(TAG, e.getMessage(), e);
			
			throw new ConnectionException(e);
		}
		
		return new JSONObject(response);
	}
	
	/**
	 * Delegates to the body-less postJson, so every "get" endpoint is requested with POST and a
	 * "[]" body.
	 */
	private JSONObject getJson(String url) throws ConnectionException, JSONException {
        return postJson(url); 
	}
	
	/**
	 * The only GET path here; it shares getClient and therefore the cookie store and gzip
	 * handling.
	 */
	private byte[] getByteArray(String url) throws ConnectionException {
		try {
			HttpGet httpGet = new HttpGet(url);
			
			if (WordFeudConfig.DEBUG)
				logGet(httpGet);
			
			// Custom handler returning raw bytes; unlike BasicResponseHandler it does not check
			// the status code, so an error page's bytes are returned as-is.
			ResponseHandler<byte[]> handler = new ResponseHandler<byte[]>() {
				public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
					HttpEntity entity = response.getEntity();
					// A reply without an entity yields null instead of an empty array.
					return entity != null ? EntityUtils.toByteArray(entity) : null;
				}
			};
			return getClient().execute(httpGet, handler);
		} catch (Exception e) {
			if (WordFeudConfig.DEBUG) 
				Log.e(TAG, e.getMessage(), e);
			
			throw new ConnectionException(e);
		}
	}
	
	private void logResponse(String response) {
		Log.v(TAG, response);
	}
	
	/**
	 * Logs the request line and headers set on the request object, then the body text, in one
	 * verbose log entry.
	 */
	private void logPost(HttpPost httpPost, String content) { 
		StringBuilder msg = new StringBuilder();
		msg.append(httpPost.getRequestLine()); 
		Header[] headers = httpPost.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			msg.append(headers[i].toString());
		}
		msg.append("\n" + content);
		Log.v(TAG, msg.toString());
	}
	
	private void logGet(HttpGet httpGet) {
		StringBuilder msg = new StringBuilder();
		msg.append(httpGet.getRequestLine());
		Header[] headers = httpGet.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			msg.append(headers[i].toString());
		}
		Log.v(TAG, msg.toString());
	}
	
	private void logPostInputStream(HttpPost httpPost, String name, String filename, String mimeType) { 
		StringBuilder msg = new StringBuilder();
		msg.append(httpPost.getRequestLine()); 
		Header[] headers = httpPost.getAllHeaders();
		for (int i = 0; i < headers.length; i++) {
			msg.append(headers[i].toString());
		}
		
		String content = String.format("name=%s filename=%s mimeType=%s", name, filename, mimeType);
		msg.append("\n" + content);
		Log.v(TAG, msg.toString());
	}
	
	/**
	 * Each fixed-path getter below simply joins mServerRoot with its path constant.
	 */
	private String getLoginByUsernameUrl() {
		return mServerRoot + URL_LOGIN_BY_USERNAME;
	}
	
	private String getLoginByEmailUrl() {
		return mServerRoot + URL_LOGIN_BY_EMAIL;
	}
	
	private String getLoginByIdUrl() {
		return mServerRoot + URL_LOGIN_BY_ID;
	}
	
	private String getCreateUserUrl() {
		return mServerRoot + URL_CREATE_USER;
	}
	
	private String getCreateRandomRequestUrl() {
		return mServerRoot + URL_CREATE_RANDOM_REQUEST;
	}
	
	private String listRandomRequestsUrl() {
		return mServerRoot + URL_LIST_RANDOM_REQUESTS;
	}
	
	private String listRecentGamesUrl() {
		return mServerRoot + URL_LIST_RECENT_GAMES;
	}
	
	private String getGameUrl(long id) {
		return mServerRoot + URL_GET_GAME + String.valueOf(id) + "/"; 
	}
	
	/**
	 * String.format fills the %d with the long id, e.g. 42 gives "<root>/game/42/move/"; the other
	 * templated getters work the same way.
	 */
	private String getMoveUrl(long gameId) {
		return mServerRoot + String.format(URL_MOVE, gameId);
	}
	
	private String getSwapUrl(long gameId) {
		return mServerRoot + String.format(URL_SWAP, gameId);
	}
	
	private String getPassUrl(long gameId) {
		return mServerRoot + String.format(URL_PASS, gameId);
	}
	
	private String getResignUrl(long gameId) {
		return mServerRoot + String.format(URL_RESIGN, gameId);
	}
	
	private String getMessagesUrl(long gameId) {
		return mServerRoot + String.format(URL_GET_MESSAGES, gameId);
	}
	
	private String getSendMessageUrl(long gameId) {
		return mServerRoot + String.format(URL_SEND_MESSAGE, gameId);
	}
	
	private String getStatusUrl() {
		return mServerRoot + URL_USER_STATUS;
	}
	
	private String getNewInvitationUrl() {
		return mServerRoot + URL_NEW_INVITATION;
	}
	
	private String getAcceptInvitationUrl(long inviteId) {
		return mServerRoot + String.format(URL_ACCEPT_INVITATION, inviteId);
	}
	
	private String getRejectInvitationUrl(long inviteId) {
		return mServerRoot + String.format(URL_REJECT_INVITATION, inviteId);
	}
	
	private String getUploadAvatarUrl() {
		return mServerRoot + URL_UPLOAD_AVATAR;
	}
	
	/**
	 * Argument order follows the format: size before id, e.g. size 80 and id 7 give ".../80/7"
	 * with the default format.
	 */
	private String getDownloadAvatarUrl(long id, int avatarSize) {
		return String.format(mAvatarUrl, avatarSize, id);
	}
	
	private String getNotificationsUrl() {
		return mServerRoot + URL_NOTIFICATIONS;
	}
	
	private String getBoardSquaresUrl(int id) {
		return mServerRoot + String.format(URL_BOARD_SQUARES, id);
	}
	
	private String getTilePointsUrl(int ruleset) {
		return mServerRoot + String.format(URL_TILE_POINTS, ruleset);
	}
	
	private String getInitPasswordResetByEmailUrl() {
		return mServerRoot + URL_INIT_PASSWORD_RESET_BY_EMAIL;
	}
	
	private String getInitPasswordResetByUsernameUrl() {
		return mServerRoot + URL_INIT_PASSWORD_RESET_BY_USERNAME;
	}
	
	private String getSetUsernameUrl() {
		return mServerRoot + URL_SET_USERNAME;
	}
	
	private String getSetEmailUrl() {
		return mServerRoot + URL_SET_EMAIL;
	}
	
	private String getSetPasswordUrl() {
		return mServerRoot + URL_SET_PASSWORD;
	}
	
	private String getRegisterDeviceUrl() {
		return mServerRoot + URL_REGISTER_DEVICE;
	}
	
	private String getUnregisterDeviceUrl() {
		return mServerRoot + URL_UNREGISTER_DEVICE;
	}
	
	private String getResumeNotificationsUrl() {
		return mServerRoot + URL_RESUME_NOTIFICATIONS;
	}
	
	private String getListRelationshipsUrl() {
		return mServerRoot + URL_LIST_RELATIONSHIPS;
	}
	
	private String getCreateRelationshipUrl() {
		return mServerRoot + URL_CREATE_RELATIONSHIP;
	}
	
	private String getDeleteRelationshipUrl(long id) {
		return mServerRoot + String.format(URL_DELETE_RELATIONSHIP, id);
	}
	
	private String getUserSearchUrl() {
		return mServerRoot + URL_USER_SEARCH;
	}
	
	private String getReportUserUrl() {
		return mServerRoot + URL_REPORT_USER;
	}
	
	private static String urlEncode(String s) {
		String encoded = null;
		try {
			// URLEncoder encodes " " as "+", so need a workaround
			encoded = URLEncoder.encode(s, "UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded.replace("+", "%20");
	}

	/**
	 * Builds and configures the client on first call; every request method fetches it here, so
	 * settings and cookies are shared.
	 */
	private DefaultHttpClient getClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			// The User-Agent is fixed at creation time and sent on every request.
			mHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, getUserAgent());
			// Turns off the "Expect: 100-continue" handshake, so POST bodies go out at once
			// instead of waiting for an interim reply.
			mHttpClient.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			// Both timeouts are in milliseconds, taken from the constants above.
			HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), HTTP_CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), HTTP_REQUEST_TIMEOUT);
		
            // Enable gzip response compression
			mHttpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
                    // A header already set on the request is left alone; otherwise gzip is
                    // requested.
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }
			});

			// Rewrites gzip-encoded replies before any handler reads them, so the handlers always
			// see plain content.
			mHttpClient.addResponseInterceptor(new HttpResponseInterceptor() {
                public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {
                    final HttpEntity entity = response.getEntity();
                    // Content-Encoding may list several codings; its elements are checked one by
                    // one.
                    final Header ceheader = entity.getContentEncoding();

                    if (ceheader != null) {
                        final HeaderElement[] codecs = ceheader.getElements();
        
                        for (int i = 0; i < codecs.length; i++) {
                            // The name comparison ignores case, so "GZIP" and "gzip" both match.
                            if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                // The entity is replaced once and the loop stops at the first gzip
                                // match.
                                response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                                return;
                            }
                        }
                    }
                }
            });
		}
		return mHttpClient;
	}
	
	/**
	 * Wraps a gzip-compressed entity and decompresses it as it is read.
	 */
	private static class GzipDecompressingEntity extends HttpEntityWrapper {
			
		public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }
			        
		@Override
        public InputStream getContent() throws IOException, IllegalStateException {
            // Each call wraps the underlying stream in a new GZIPInputStream.
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }
			        
		/**
		 * Returns -1 because the decompressed size is unknown; the compressed length would be
		 * wrong for readers of the decompressed stream.
		 */
		@Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }
	}
	
	/**
	 * Base checked exception for client failures; ConnectionException extends it for transport
	 * errors.
	 */
	public static class WebFeudException extends Exception {
		private static final long serialVersionUID = -5429810352113876567L;
		
		public WebFeudException(String msg) {
			super(msg);
		}
		
		public WebFeudException(Exception e) {
			super(e);
		}
		
	}
	
	/**
	 * Result of one API call: either success with the reply's content object, or failure with an
	 * error type and message; login calls also carry a cookie as the extra.
	 */
	public static class WebFeudResponse {
		
		boolean mSuccess;
		String mErrorMessage;
		String mErrorType;
		Object mExtra;
		JSONObject mContent;
		
		/**
		 * Success form; content may be null when the reply had no "content" object.
		 */
		private WebFeudResponse(JSONObject content) {
			mContent = content;
			mSuccess = true;
		}
		
		/**
		 * Error form; content stays null.
		 */
		private WebFeudResponse(String errorType, String errorMessage) {
			mSuccess = false;
			mErrorType = errorType;
			mErrorMessage = errorMessage;
		}
		
		public boolean isSuccess() {
			return mSuccess;
		}
		
		public JSONObject getContent() {
			return mContent;
		}
		
		public String getErrorType() {
			return mErrorType;
		}
		
		public String getErrorMessage() {
			return mErrorMessage;
		}
		
		public static WebFeudResponse success(JSONObject content) {
			return new WebFeudResponse(content);
		}
		
		public static WebFeudResponse error(String errorType, String errorMessage) {
			return new WebFeudResponse(errorType, errorMessage);
		}
		
		/**
		 * Turns a parsed reply into a success or error result, or throws JSONException when
		 * required fields are missing.
		 */
		public static WebFeudResponse fromResponse(JSONObject response) throws JSONException {
			String status = getStatusCode(response);
			JSONObject content = getResponseObject(response);
			WebFeudResponse wfResponse;
			// Only the exact status "success" counts as success; any other status is treated as an
			// error.
			if (status.equals("success")) {
				wfResponse = WebFeudResponse.success(content);
			} else {
				// On error, the type and message are read from inside the content object, not from
				// the top level of the reply.
				String error = WebFeudClient.getErrorType(content);
				String message = WebFeudClient.getErrorMessage(content);
				wfResponse = WebFeudResponse.error(error, message);
			}
			return wfResponse;
		}

		/**
		 * Holds whatever a caller attached after parsing; the login and account-creation methods
		 * store the session Cookie here.
		 */
		public Object getExtra() {
			return mExtra;
		}
		
		public void setExtra(Object extra) {
			mExtra = extra;
		}
	}
	
	/**
	 * Wraps the underlying exception from a request, such as an I/O error, a timeout or an HTTP
	 * error status.
	 */
	public static class ConnectionException extends WebFeudException {
		private static final long serialVersionUID = -8625979253919322199L;

		public ConnectionException(Exception e) {
			super(e);
		}
	}
}
