/*
 * Player search screen that sends a game invitation to the user the player taps, using the board
 * and dictionary choices from the launching Intent. A tap opens a confirmation dialog. Confirming
 * registers this activity as the service's connection, protocol and invite listener, shows
 * progress and sends the request. Results arrive through the listener callbacks, which show
 * dialogs; success sets RESULT_OK and finishes once acknowledged, and onPause unregisters all
 * three listeners.
 */
package com.ixnetor.wordfeud.lib;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class InvitePlayerSearchActivity extends PlayerSearchActivity implements
		WordFeudService.ConnectionListener, WordFeudService.ProtocolListener, WordFeudService.InviteListener {

	private int mBoardLayout;
	private int mDictionary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Both values default to 0 when the extra is missing.
        mBoardLayout = intent.getIntExtra(NewGameActivity.PARAM_BOARD, 0);
        mDictionary = intent.getIntExtra(NewGameActivity.PARAM_DICT, 0);
	}

	@Override
	protected void onUserTapped(final User user) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button sends the invite; cancel just closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					inviteUser(user);
				}
			}
		};
	    mDialogHandler.show("Confirm invitation",
	            "Invite " + user.getUsername() + "?", getString(R.string.invite), getString(R.string.cancel), null, false, onClickListener);
	}

	@Override
	protected void onPause() {
		super.onPause();
		WordFeudService wordFeudService = getWordFeudService();
		// Clearing the listeners keeps callbacks from reaching a paused activity; inviteUser
		// registers them again for the next invite.
		wordFeudService.setConnectionListener(null);
		wordFeudService.setProtocolListener(null);
		wordFeudService.setInviteListener(null);
	}

	private void inviteUser(User user) {
		WordFeudService wordFeudService = getWordFeudService();
		// The listeners are set before newInvitation so a quick reply is not missed.
		wordFeudService.setConnectionListener(this);
		wordFeudService.setProtocolListener(this);
		wordFeudService.setInviteListener(this);
		mDialogHandler.showProgressDialog(false);
		wordFeudService.newInvitation(user.getUsername(), mBoardLayout, mDictionary);
	}

	@Override
	public void onInviteSent() {
		// The callback may arrive off the main thread, so the UI work is posted to mHandler.
		mHandler.post(new Runnable() {
			
			
			@Override
			public void run() {
				// The result is set before the dialog, so the caller sees RESULT_OK when finish
				// runs after the user dismisses it.
				setResult(RESULT_OK);
				mDialogHandler.showOk(null, getString(R.string.invite_sent), true, new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}

	@Override
	public void onGameLimitExceeded() {
		mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, R.string.too_many_games,
				true);
	}

	@Override
	public void onInviteeAccepted(String username) {
		// We don't need to do anything here
	}

	@Override
	public void onInviteeRejected(String username) {
		// We don't need to do anything here
	}

	@Override
	public void onInviteReceived(Invitation invite) {
		// We don't need to do anything here
	}

	@Override
	public void onAcceptInviteDone(long gameId) {
		// We don't need to do anything here
	}

	@Override
	public void onRejectInviteDone() {
		// We don't need to do anything here
	}

	@Override
	public void onDuplicateInvite(String username) {
		mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, R.string.duplicate_invite, true);
	}

	@Override
	public void onUserNotFound(String username) {
		mDialogHandler.showOkOnUiThread(R.string.could_not_send_invitation, R.string.user_not_found, true);
	}
	
	@Override
	public void onProtocolError(String errorMsg) {
		mDialogHandler.showProtocolError(errorMsg, true);
	}

	@Override
	public void onConnectionException(final WebFeudClient.ConnectionException e) {
		mDialogHandler.showConnectionException(e, true);
	}
}
