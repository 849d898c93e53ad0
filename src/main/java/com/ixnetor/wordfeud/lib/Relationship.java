package com.ixnetor.wordfeud.lib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The local user's relationship to another user. The server sends one as
 * {"user_id": 42, "username": "bob", "avatar_updated": 1300000000, "type": 0}, where type 0 is a
 * friend (1 is a blacklisted user) and avatar_updated is in seconds.
 * 
 * The natural order is by username, ignoring case, then by user id; lists of friends are kept in
 * that order.
 */
public class Relationship implements Comparable<Relationship> {
	public static final int RELATION_FRIEND = 0;

	private long mRelatedUserId;
	private String mRelatedUsername;
	private long mAvatarUpdated;
	private int mType;

	public Relationship(long relatedUserId, String relatedUsername, long avatarUpdated, int type) {
		mRelatedUserId = relatedUserId;
		mRelatedUsername = relatedUsername;
		mAvatarUpdated = avatarUpdated;
		mType = type;
	}

	/**
	 * A missing avatar_updated counts as 0, as it does for players.
	 */
	public static Relationship fromJson(JSONObject json) throws JSONException {
		long id = json.getLong("user_id");
		String username = json.getString("username");
		long avatarUpdated = json.optLong("avatar_updated", 0);
		int type = json.getInt("type");
		return new Relationship(id, username, avatarUpdated, type);
	}

	/**
	 * The friends among the given relationships, in natural order. The argument is left as it is.
	 */
	public static Relationship[] filterFriendsSorted(Relationship[] relationships) {
		ArrayList<Relationship> friends = new ArrayList<Relationship>();
		if (relationships != null) {
			for (int i = 0; i < relationships.length; i++) {
				Relationship relationship = relationships[i];
				if (relationship != null && relationship.mType == RELATION_FRIEND) {
					friends.add(relationship);
				}
			}
		}
		Relationship[] result = friends.toArray(new Relationship[friends.size()]);
		Arrays.sort(result);
		return result;
	}

	public long getRelatedUserId() {
		return mRelatedUserId;
	}

	public String getRelatedUsername() {
		return mRelatedUsername;
	}

	public long getAvatarUpdated() {
		return mAvatarUpdated;
	}

	public int getType() {
		return mType;
	}

	@Override
	public int compareTo(Relationship other) {
		int result = mRelatedUsername.compareToIgnoreCase(other.mRelatedUsername);
		if (result == 0) {
			result = mRelatedUsername.compareTo(other.mRelatedUsername);
		}
		if (result == 0) {
			result = Long.compare(mRelatedUserId, other.mRelatedUserId);
		}
		return result;
	}
}
