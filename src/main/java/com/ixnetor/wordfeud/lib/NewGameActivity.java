/*
 * This screen lets the user pick a rule set and a board layout with two spinners, then open one of
 * two invite screens or ask the service for a random opponent. RandomRequestHandler is registered
 * with the service in onResume and cleared in onPause. It turns each service outcome into a
 * Message on mHandler, and handleMessage then dismisses the progress dialog and either shows a
 * dialog or finishes the activity. Spinner choices are restored from settings on creation and
 * saved again in finish(). A successful child activity or a created game ends this screen with
 * RESULT_OK.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.List;

public class NewGameActivity extends FullColorActivity implements Handler.Callback {
	/**
	 * Intent extra keys that pass the chosen board layout position and rule set id to the invite
	 * activities.
	 */
	public static final String PARAM_BOARD = "board";
	public static final String PARAM_DICT = "dict";
	
	/**
	 * Message what codes for mHandler; MSG_SHOW_DIALOG carries a dialog id in arg1.
	 */
	private static final int MSG_GAME_CREATED = 0;
	private static final int MSG_SHOW_DIALOG = 1;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_RANDOM_REQUEST_CREATED = 0;
	private static final int DIALOG_GAME_LIMIT_EXCEEDED = 1;
	private static final int DIALOG_RANDOM_REQUEST_LIMIT_EXCEEDED = 2;
	private static final int DIALOG_PROTOCOL_ERROR = 3;
	private static final int DIALOG_CONNECTION_ERROR = 4;
	
    private Handler mHandler;
	/**
	 * Rule sets in the same order as the dictionary spinner entries, so a spinner position indexes
	 * straight into this list.
	 */
	private List<RuleSet> mSortedRuleSets;
	private Spinner mDictionarySpinner;
	private Spinner mBoardSpinner;
	/**
	 * Set by showProgressDialog and cleared only when dismissDialog runs while the activity is
	 * running.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * One object fills all three listener roles, so the same instance is set and cleared together
	 * in onResume and onPause.
	 */
	private final RandomRequestHandler mRandomRequestHandler = new RandomRequestHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A Handler built here is bound to this thread's Looper, so posted results are handled in
        // handleMessage on that thread.
        mHandler = new Handler(this);
        // Must be loaded before restoreSpinnerStates, which builds the dictionary adapter from
        // this list.
        mSortedRuleSets = RuleSet.getSortedRuleSets(this);

        setContentView(R.layout.new_game);
        
        mDictionarySpinner = (Spinner)findViewById(R.id.DictionarySpinner);
        mBoardSpinner = (Spinner)findViewById(R.id.BoardLayoutSpinner);
        // Needs both spinner fields set first.
        restoreSpinnerStates();
        
        Button invite = (Button)findViewById(R.id.InviteAFriendButton);
        invite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchInviteAFriend();
            }
        });
        Button inviteByEmail = (Button)findViewById(R.id.InviteByEmailButton);
        inviteByEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchPlayerSearch();
            }
        });
        Button play = (Button)findViewById(R.id.PlayWithRandomOpponentButton);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The progress dialog stays up until handleMessage gets a result message and
            	// dismisses it.
            	showProgressDialog();
            	getWordFeudService().createRandomRequest(getDictionary(), getBoardLayout());
            }
        });
        
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		WordFeudService service = getWordFeudService();
		// While paused no listener is set, so results arriving then are not delivered to this
		// screen.
		service.setRandomRequestListener(null);
		service.setConnectionListener(null);
		service.setProtocolListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WordFeudService service = getWordFeudService();
		service.setRandomRequestListener(mRandomRequestHandler);
		service.setConnectionListener(mRandomRequestHandler);
		service.setProtocolListener(mRandomRequestHandler);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from either invite activity is passed on and this screen closes; any other
        // result leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// An id with no case returns null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_RANDOM_REQUEST_CREATED:
			// true makes OK on this dialog also finish the activity with RESULT_OK.
			dialog = createMessageDialog(R.string.random_request_created_message, true);
			break;
		case DIALOG_RANDOM_REQUEST_LIMIT_EXCEEDED:
			dialog = createErrorDialog(R.string.could_not_create_game, R.string.too_many_random_requests);
			break;
		case DIALOG_PROTOCOL_ERROR:
			dialog = createErrorDialog(R.string.server_error, R.string.server_error_message);
			break;
		case DIALOG_CONNECTION_ERROR:
			dialog = createErrorDialog(R.string.connection_error, R.string.connection_error_message);
			break;
		case DIALOG_GAME_LIMIT_EXCEEDED:
			dialog = createErrorDialog(R.string.could_not_create_game, R.string.too_many_games);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// Messages that arrive while the activity is not running are dropped and reported as
		// unhandled.
		if (!isRunning()) return false;
		
		switch (msg.what) {
		case MSG_GAME_CREATED:
			dismissProgressDialog();
			setResult(Activity.RESULT_OK);
            finish();
			return true;
		case MSG_SHOW_DIALOG:
			dismissProgressDialog();
			// arg1 holds the dialog id put there by sendDialogMessage.
			showDialog(msg.arg1);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void finish() {
		// Every finish path, including game creation and the OK button of the created-request
		// dialog, stores the current spinner choices as defaults first.
		saveSpinnerStates();
		super.finish();
	}
	
	private class RandomRequestHandler implements WordFeudService.RandomRequestListener,
			WordFeudService.ConnectionListener, WordFeudService.ProtocolListener {
	
        @Override
        public void onGameCreated(long gameId) {
        	// Callbacks only post messages, so all dialog and activity work happens in
        	// handleMessage.
        	mHandler.sendEmptyMessage(MSG_GAME_CREATED);
        }

		@Override
		public void onRandomRequestCreated(long id) {
			sendDialogMessage(DIALOG_RANDOM_REQUEST_CREATED);
		}

		@Override
		public void onGameLimitExceeded() {
			sendDialogMessage(DIALOG_GAME_LIMIT_EXCEEDED);	
		}

		@Override
		public void onRandomRequestLimitExceeded() {
			sendDialogMessage(DIALOG_RANDOM_REQUEST_LIMIT_EXCEEDED);
		}

	    @Override
		public void onConnectionException(WebFeudClient.ConnectionException e) {
			sendDialogMessage(DIALOG_CONNECTION_ERROR);	
		}

		@Override
		public void onProtocolError(String message) {
			sendDialogMessage(DIALOG_PROTOCOL_ERROR);			
		}
		
		private void sendDialogMessage(int id) {
        	// obtainMessage(what, arg1, arg2) puts the dialog id into arg1; arg2 is unused.
        	Message msg = mHandler.obtainMessage(MSG_SHOW_DIALOG, id, 0);
        	mHandler.sendMessage(msg);
		}
	}
	
	private Dialog createMessageDialog(int resId, final boolean finishActivity) {
		return createMessageDialog(getString(resId), finishActivity);
	}
	
	private Dialog createMessageDialog(String message, final boolean finishActivity) {
    	return new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int whichButton) {
				        dialog.dismiss();
				        if (finishActivity) {
				            setResult(Activity.RESULT_OK);
				            finish();
				        }
				    }
				})
				.create();
	}
	
	private Dialog createErrorDialog(int titleResId, int messageResId) {
    	return new AlertDialog.Builder(this)
    	    .setTitle(titleResId)
		    .setMessage(messageResId)
		    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            dialog.dismiss();
		        }
		    })
		    .create();					
	}
	
	private void saveSpinnerStates() {
		final WordFeudSettings settings = getWordFeudApplication().getSettings();
		settings.setDefaultDictionary(getDictionary());
		settings.setDefaultBoardLayout(getBoardLayout());
	}
	
	private int getRuleSetPosition(int ruleset) {
		for (int i = 0; i < mSortedRuleSets.size(); i++) {
			RuleSet rs = mSortedRuleSets.get(i);
			if (rs.getId() == ruleset) return i;
		}
		// A saved id that matches no rule set falls back to the first spinner entry, position 0.
		return 0;
	}
	
	private int getRuleSetId(int pos) {
		// pos must be a valid index into the list.
		RuleSet rs = mSortedRuleSets.get(pos);
		return rs.getId();
	}
	
	private void restoreSpinnerStates() {
		
		// Names are added in mSortedRuleSets order so spinner positions line up with getRuleSetId.
		final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item);
		for (RuleSet ruleSet: mSortedRuleSets) {
			adapter.add(ruleSet.getName());
		}
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDictionarySpinner.setAdapter(adapter);
		
		final WordFeudSettings settings = getWordFeudApplication().getSettings();
		final int dict = settings.getDefaultDictionary();
		final int board = settings.getDefaultBoardLayout();
		mDictionarySpinner.setSelection(getRuleSetPosition(dict));
		// The board layout is stored as a spinner position and restored as one.
		mBoardSpinner.setSelection(board);
	}
	
	private void launchInviteAFriend() {
        Intent intent = new Intent(this, PlayWithFriendActivity.class);
        intent.putExtra(PARAM_BOARD, getBoardLayout());
        intent.putExtra(PARAM_DICT, getDictionary());
        startActivityForResult(intent, 0);
	}
	
	private void launchPlayerSearch() {
        Intent intent = new Intent(this, InvitePlayerSearchActivity.class);
        intent.putExtra(PARAM_BOARD, getBoardLayout());
        intent.putExtra(PARAM_DICT, getDictionary());
        startActivityForResult(intent, 0);
	}
	
	private int getBoardLayout() {
		// The layout is identified by its spinner position, not by an id.
		return mBoardSpinner.getSelectedItemPosition();
	}
	
	private int getDictionary() {
		return getRuleSetId(mDictionarySpinner.getSelectedItemPosition());
	}
	
	private void showProgressDialog() {
		// Empty title, indeterminate, and not cancelable, so the user cannot back out while
		// waiting.
		mProgressDialog = ProgressDialog.show(NewGameActivity.this, "",
    			getText(R.string.please_wait), true, false);
	}
	
	private void dismissProgressDialog() {
		// When the activity is not running the dialog is left alone and the reference stays set.
		if (mProgressDialog != null && isRunning()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
