/*
 * Holds one player's id, username, score, rack, local flag, position and avatar update stamp; only
 * the score and the position can change after construction.
 */
package com.ixnetor.wordfeud.lib;

public class Player {
    private long mId;
    private String mUsername;
    private int mScore;
    private int mPosition;
    private Rack mRack;
    private boolean mIsLocal;
    private long mAvatarUpdated;

    /**
     * Package-private; position is not a parameter and stays 0 until setPosition is called.
     */
    Player(long id, String username, int score, Rack rack, boolean local, long avatarUpdated) {
        mId = id;
        mUsername = username;
        mIsLocal = local;
        mScore = score;
        mRack = rack;
        mAvatarUpdated = avatarUpdated;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        mScore = score;
    }

    /**
     * Adds delta and returns the new total; for example, a score of 40 with delta 12 becomes 52,
     * and a negative delta lowers the score.
     */
    public int addScore(int delta) {
        mScore = mScore + delta;
        return mScore;
    }

    public long getId() {
        return mId;
    }

    public String getUsername() {
        return mUsername;
    }

    public Rack getRack() {
        return mRack;
    }

    public boolean isLocal() {
        return mIsLocal;
    }
    
    public void setPosition(int position) {
        mPosition = position;
    }
    
    public int getPosition() {
        return mPosition;
    }
    
    public long getAvatarUpdated() {
        return mAvatarUpdated;
    }
}
