// Stands in for the real game server's user record: login data, avatar, relationships, registered
// push devices and the queue of notifications that /user/notifications/ hands out.
package gameserver;

import static gameserver.GameState.date;
import static gameserver.GameState.obj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class Account {
	static final int RELATION_FRIEND = 0;
	static final int RELATION_BLACKLISTED = 1;

	final long id;
	final long created;
	String username;
	String email;
	/**
	 * Kept as the client sends it (the client hashes before sending) and compared as a string.
	 */
	String password;
	byte[] avatar;
	/**
	 * Seconds since the epoch, 0 without an avatar; the client multiplies it by 1000.
	 */
	long avatarUpdated;
	/**
	 * Related user id -> type, in the order they were made.
	 */
	final Map<Long, Integer> relations = new LinkedHashMap<>();
	/**
	 * Device id -> registration id.
	 */
	final Map<String, String> devices = new LinkedHashMap<>();
	final List<JSONObject> notifications = new ArrayList<>();

	Account(long id, String username, String email, String password, long created) {
		this.id = id;
		this.username = username;
		this.email = email;
		this.password = password;
		this.created = created;
	}

	/**
	 * The login and create reply.
	 */
	JSONObject loginJson() {
		return obj("id", id, "username", username, "email", email, "created", date(created),
				"avatar_updated", avatarUpdated, "cookies", false);
	}

	/**
	 * One user search result.
	 */
	JSONObject userJson() {
		return obj("user_id", id, "username", username, "avatar_updated", avatarUpdated);
	}

	/**
	 * One relationship of this user's, as the list and create calls return it.
	 */
	JSONObject relationshipJson(Account related) {
		return obj("user_id", related.id, "username", related.username,
				"avatar_updated", related.avatarUpdated, "type", relations.get(related.id));
	}
}
