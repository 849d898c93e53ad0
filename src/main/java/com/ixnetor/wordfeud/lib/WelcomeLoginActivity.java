/*
 * Login screen opened by WelcomeActivity. It accepts an email or a username, treating text that
 * contains both '@' and '.' as an email. The visibility of the password field drives the flow.
 * While the field is not visible, login sends WordFeudConfig.UNIQUE_ID, the password used at
 * sign-up. A wrong-password reply from the service while the field is GONE reveals the field and
 * the reset controls instead of showing an error, and later wrong passwords show a dialog.
 * Password reset is sent by email or by username, and its button is disabled once the service
 * confirms the reset. A successful login sets RESULT_OK and finishes, which WelcomeActivity treats
 * as success. Service listeners are attached only between onResume and onPause.
 */
package com.ixnetor.wordfeud.lib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class WelcomeLoginActivity extends Activity
		implements WordFeudService.ConnectionListener,
				WordFeudService.ProtocolListener,
				WordFeudService.LoginListener {

	private Handler mHandler = new Handler();

	/**
	 * This relies on mHandler being declared first, because initializers run in order.
	 */
	private DialogHandler mDialogHandler = new DialogHandler(this, mHandler);

	private WordFeudSettings mSettings;

	private WordFeudService mService;

	private EditText mEmailOrUsernameEdit;
	private EditText mPasswordEdit;
	private TextView mResetPasswordText;
	private Button mResetPasswordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_login);
		View layout = findViewById(R.id.WelcomeLayout);
		layout.setBackgroundDrawable(new WelcomeDrawable());

		mSettings = ((WordFeudApplication) getApplication()).getSettings();
		mService = ((WordFeudApplication) getApplication()).getWordFeudService();

		mEmailOrUsernameEdit = findViewById(R.id.EmailOrUsernameEdit);
		mEmailOrUsernameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from soft-keyboard action buttons, and only a hardware ENTER
				// key hides the keyboard. Returning false keeps default handling.
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(mEmailOrUsernameEdit.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});

		Button loginButton = findViewById(R.id.LoginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performLogin();
			}
		});

		mPasswordEdit = findViewById(R.id.PasswordEdit);
		mPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						in.hideSoftInputFromWindow(mPasswordEdit.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});

		mResetPasswordText = findViewById(R.id.ResetPasswordText);
		mResetPasswordButton = findViewById(R.id.ResetPasswordButton);
		mResetPasswordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				performResetPassword();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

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
		return dialog != null ? dialog : super.onCreateDialog(id);
	}

	private void performLogin() {
		String password = getPassword();
		// The check runs before the progress dialog is shown, so this early return leaves no
		// dialog open.
		if (password.length() == 0) {
			mDialogHandler.showOk(R.string.invalid_password, R.string.empty_password_message, false);
			return;
		}

		mDialogHandler.showProgressDialog(false);

		String emailOrUsername = mEmailOrUsernameEdit.getText().toString();
		if (isEmail(emailOrUsername)) {
			mService.loginByEmail(emailOrUsername, password);
		} else {
			mService.loginByUsername(emailOrUsername, password);
		}
	}

	private boolean isEmail(String text) {
		// The two characters may appear anywhere and in any order, so "a.b@c" also counts as an
		// email.
		return text.contains("@") && text.contains(".");
	}

	private String getPassword() {
		// Typed text is used only while the field is VISIBLE. Any other visibility falls back to
		// UNIQUE_ID.
		return mPasswordEdit.getVisibility() == View.VISIBLE ? mPasswordEdit.getText().toString()
				: WordFeudConfig.UNIQUE_ID;
	}

	private void handleWrongPassword() {
		mDialogHandler.dismissProgressDialog();

		// A wrong password with the field GONE reveals the field and the reset controls, so the
		// user can type a password. Once the field is shown, a wrong password brings up the
		// incorrect-password dialog.
		if (mPasswordEdit.getVisibility() == View.GONE) {
			mPasswordEdit.setVisibility(View.VISIBLE);
			mResetPasswordText.setVisibility(View.VISIBLE);
			mResetPasswordButton.setVisibility(View.VISIBLE);
		} else {
			mDialogHandler.showOk(R.string.incorrect_password,
					R.string.incorrect_password_message, false);
		}
	}

	private void performResetPassword() {
		mDialogHandler.showProgressDialog(false);

		// Reset uses the same email-or-username test as login, so both requests pick the same
		// identifier type.
		String emailOrUsername = mEmailOrUsernameEdit.getText().toString();
		if (isEmail(emailOrUsername)) {
			mService.initPasswordResetByEmail(emailOrUsername);
		} else {
			mService.initPasswordResetByUsername(emailOrUsername);
		}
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
		// Posted so the dialog and the result change on the handler's thread. setResult comes
		// before finish so that WelcomeActivity receives RESULT_OK.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDialogHandler.dismissProgressDialog();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onInvalidUsername(String reason) {
		String title = getString(R.string.invalid_username);
		mDialogHandler.showOkOnUiThread(title, reason, true);
	}

	@Override
	public void onInvalidPassword(String reason) {
		String title = getString(R.string.invalid_password);
		mDialogHandler.showOkOnUiThread(title, reason, true);
	}

	@Override
	public void onUsernameTaken() {
		// Not used here
	}

	@Override
	public void onEmailTaken() {
		// Not used here
	}

	@Override
	public void onInvalidEmailAddress() {
		mDialogHandler.showOkOnUiThread(R.string.invalid_email,
				R.string.invalid_email_message, true);
	}

	@Override
	public void onUnknownEmail() {
		mDialogHandler.showOkOnUiThread(R.string.unknown_user,
				R.string.unknown_email_message, true);
	}

	@Override
	public void onUnknownUsername() {
		mDialogHandler.showOkOnUiThread(R.string.unknown_user,
				R.string.unknown_username_message, true);
	}

	@Override
	public void onUnknownId() {
		// Not used here
	}

	@Override
	public void onUserCreated() {
		// Not used here
	}

	@Override
	public void onWrongPassword() {
		// handleWrongPassword changes view visibility, so it is posted to run on the handler's
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				handleWrongPassword();
			}
		});
	}

	@Override
	public void onAutoLoginFailed() {
		// Not used here
	}

	@Override
	public void onPasswordResetInitiated() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The button is disabled so the reset request cannot be sent again, and nothing
				// shown here re-enables it.
				mResetPasswordButton.setEnabled(false);
				mDialogHandler.showOk(R.string.password_recovery,
						R.string.password_recovery_message, true);
			}
		});
	}
}
