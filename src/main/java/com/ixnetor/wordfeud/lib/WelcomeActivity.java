/*
 * Sign-up screen: the user enters a username and an email, and signing up creates the account with
 * WordFeudConfig.UNIQUE_ID as its password. The login button opens WelcomeLoginActivity for a
 * result. Service listeners are attached only between onResume and onPause. Service outcomes are
 * shown through DialogHandler's OnUiThread methods or posted to mHandler. Both ways to succeed, a
 * created user or a login screen returning RESULT_OK, go through finishSuccess. It records the
 * initial login in settings and closes this screen.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class WelcomeActivity extends Activity
		implements WordFeudService.ConnectionListener,
				WordFeudService.ProtocolListener,
				WordFeudService.LoginListener {

	public static int PADDING;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * posted runnables run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Field initializers run in declaration order, so mHandler already exists here. Declaring this
	 * field above mHandler would pass null.
	 */
	private DialogHandler mDialogHandler = new DialogHandler(this, mHandler);

	private WordFeudSettings mSettings;

	private WordFeudService mService;

	private EditText mEmailEdit;
	private EditText mUsernameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		View layout = findViewById(R.id.WelcomeLayout);
		layout.setBackgroundDrawable(new WelcomeDrawable());

		// Settings and service are taken from the application object, so they are the same
		// instances other screens use.
		mSettings = ((WordFeudApplication) getApplication()).getSettings();
		mService = ((WordFeudApplication) getApplication()).getWordFeudService();

		mEmailEdit = findViewById(R.id.EmailEdit);
		mUsernameEdit = findViewById(R.id.UsernameEdit);
		mUsernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// For soft-keyboard action buttons the event can be null, so only a key event with
				// ENTER hides the keyboard. Returning false leaves the default editor action to
				// run as well.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(mUsernameEdit.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});

		Button signupButton = findViewById(R.id.SignupButton);
		signupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performSignup();
			}
		});

		Button loginButton = findViewById(R.id.LoginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, WelcomeLoginActivity.class);
				// Request code 0 is never checked. onActivityResult reacts only to the result
				// code.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Listeners are detached on pause and re-registered in onResume, so service callbacks
		// reach this activity only while it is in the foreground.
		mService.setConnectionListener(null);
		mService.setProtocolListener(null);
		mService.setLoginListener(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		mService.setConnectionListener(this);
		mService.setProtocolListener(this);
		mService.setLoginListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = mDialogHandler.onCreateDialog(id);
		// Dialog ids that DialogHandler does not create fall through to the default Activity
		// behaviour.
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login screen sets RESULT_OK only after a successful login. Backing out of it leaves
		// this screen open.
		if (resultCode == RESULT_OK) {
			finishSuccess();
		}
	}

	private void performSignup() {
		// The progress dialog is shown before the request, and finishSuccess dismisses it on
		// success.
		mDialogHandler.showProgressDialog(false);
		
		String username = mUsernameEdit.getText().toString();
		String email = mEmailEdit.getText().toString();
		// The password is the fixed WordFeudConfig.UNIQUE_ID, not typed text. WelcomeLoginActivity
		// sends the same value while its password field is hidden.
		String password = WordFeudConfig.UNIQUE_ID;
		// Fields are not checked locally. Rejections come back through the onInvalid… and on…Taken
		// callbacks below.
		mService.createUser(username, email, password);
	}

	private void finishSuccess() {
		mDialogHandler.dismissProgressDialog();
		mSettings.setInitialLoginSucceeded(true);
		finish();
	}

	// ConnectionListener

	@Override
	public void onConnectionException(WebFeudClient.ConnectionException e) {
		mDialogHandler.showConnectionException(e, true);
	}

	// ProtocolListener

	@Override
	public void onProtocolError(String message) {
		mDialogHandler.showProtocolError(message, true);
	}

	// LoginListener

	@Override
	public void onLoggedIn() {
		// Not used here
	}

	@Override
	public void onInvalidUsername(String reason) {
		String title = getString(R.string.invalid_username);
		// The message body is the reason text supplied by the service.
		mDialogHandler.showOkOnUiThread(title, reason, true);
	}

	@Override
	public void onInvalidPassword(String reason) {
		String title = getString(R.string.invalid_password);
		mDialogHandler.showOkOnUiThread(title, reason, true);
	}

	@Override
	public void onUsernameTaken() {
		mDialogHandler.showOkOnUiThread(R.string.username_taken,
				R.string.username_taken_message, true);
	}

	@Override
	public void onEmailTaken() {
		mDialogHandler.showOkOnUiThread(R.string.email_taken,
				R.string.email_taken_message, true);
	}

	@Override
	public void onInvalidEmailAddress() {
		mDialogHandler.showOkOnUiThread(R.string.invalid_email,
				R.string.invalid_email_message, true);
	}

	@Override
	public void onUnknownEmail() {
		// Not used here
	}

	@Override
	public void onUnknownUsername() {
		// Not used here
	}

	@Override
	public void onUnknownId() {
		// Not used here
	}

	@Override
	public void onUserCreated() {
		// The call is posted to mHandler so that dismissing the dialog, writing settings and
		// finishing run on the thread bound to the handler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				finishSuccess();
			}
		});
	}

	@Override
	public void onWrongPassword() {
		// Not used here
	}

	@Override
	public void onAutoLoginFailed() {
		// Not used here
	}

	@Override
	public void onPasswordResetInitiated() {
		// Not used here
	}
}
