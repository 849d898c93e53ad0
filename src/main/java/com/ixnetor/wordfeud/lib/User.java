package com.ixnetor.wordfeud.lib;

/**
 * A user found by a search. avatarUpdated is the server's time of the last avatar change, in
 * seconds since the epoch.
 */
public class User {
	private long mId;
	private String mUsername;
	private long mAvatarUpdated;

	public User(long id, String username, long avatarUpdated) {
		mId = id;
		mUsername = username;
		mAvatarUpdated = avatarUpdated;
	}

	public long getId() {
		return mId;
	}

	public String getUsername() {
		return mUsername;
	}

	public long getAvatarUpdated() {
		return mAvatarUpdated;
	}
}
