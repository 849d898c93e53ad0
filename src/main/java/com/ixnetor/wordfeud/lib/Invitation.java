/*
 * Describes a game invitation, either sent (invitee and status) or received (inviter, ruleset and
 * board type). It can be written to a Parcel to pass between Android components. parseStatus maps
 * status strings to the STATUS_ constants, and fields that do not apply to one direction hold null
 * or -1.
 */
package com.ixnetor.wordfeud.lib;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {

	public static final int STATUS_PENDING = 0;
	public static final int STATUS_ACCEPTED = 1;
	public static final int STATUS_REJECTED = 2;
	public static final int STATUS_TIMED_OUT =3;

	private long mId;
	private String mInviter;
	private String mInvitee;
	private int mStatus;
	private int mRuleset;
	private String mBoardType;
	
	public Invitation(long id, String inviter, String invitee, int status, int ruleset, String boardType) {
		mId = id;
		mInviter = inviter;
		mInvitee = invitee;
		mStatus = status;
		mRuleset = ruleset;
		mBoardType = boardType;
	}

	public static Invitation createSentInvite(long id, String invitee, int status) {
		// A ruleset of -1 and a null inviter and board type mark the fields a sent invite does not
		// carry.
		return new Invitation(id, null, invitee, status, -1, null);
	}
	
	public static Invitation createReceivedInvite(long id, String inviter, int ruleset, String boardType) {
		// A status of -1 lies outside the STATUS_ constants and marks a received invite that has
		// no status.
		return new Invitation(id, inviter, null, -1, ruleset, boardType);
	}
	
	public long getId() {
		return mId;
	}

	public String getInviter() {
		return mInviter;
	}

	public String getInvitee() {
		return mInvitee;
	}

	public int getStatus() {
		return mStatus;
	}

	public static int parseStatus(String status) throws WordFeudService.ProtocolException {
		// A null status throws NullPointerException; any unrecognized string raises
		// ProtocolException.
		if (status.equals("pending")) {
			return STATUS_PENDING;
		} else if (status.equals("accepted")) {
			return STATUS_ACCEPTED;
		} else if (status.equals("rejected")) {
			return STATUS_REJECTED;
		} else if (status.equals("timed_out")) {
			return STATUS_TIMED_OUT;
		} else {
			throw new WordFeudService.ProtocolException("Unexpected invitation status: " + status);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in createFromParcel exactly, because a Parcel is
		// read back in sequence.
		dest.writeLong(mId);
		dest.writeString(mInviter);
		dest.writeString(mInvitee);
		dest.writeInt(mStatus);
		dest.writeInt(mRuleset);
		dest.writeString(mBoardType);
	}

	public final static Creator<Invitation> CREATOR = new Creator<Invitation>() {
		
		@Override
		public Invitation[] newArray(int size) {
			return new Invitation[size];
		}
		
		@Override
		public Invitation createFromParcel(Parcel source) {
			long id = source.readLong();
			String inviter = source.readString();
			String invitee = source.readString();
			int status = source.readInt();
			int ruleset = source.readInt();
			String boardType = source.readString();
			return new Invitation(id, inviter, invitee, status, ruleset, boardType);
		}
		
	};

	public int getRuleset() {
		return mRuleset;
	}

	public String getBoardType() {
		return mBoardType;
	}

}
