package com.mibetro.sandbox.authenticator;

import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.sandbox.R;

/**
 * Collects the username and password for the account authenticator and
 * reports validation errors in the form.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    private AccountManager accountManager;

    Thread loginThread;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView messageView;
    private String username;
    private String password;
    private String authTokenType;

    private Boolean confirmCredentials = false;
    private final Handler handler = new Handler();
    private boolean requestNewAccount = false;

    /**
     * Returns any validation errors with UI values.
     * 
     * @return A CharSequence on validation error, null otherwise.
     */
    private CharSequence getValidationError() {
        this.getString(R.string.label);
        if (TextUtils.isEmpty(this.username)) {
            return this.getText(R.string.login_activity_newaccount_text);
        }

        if (TextUtils.isEmpty(this.password)) {
            return this
                    .getText(R.string.login_activity_loginfail_text_pwmissing);
        }

        return null;
    }

    public void handleLogin(View v) {
        if (this.requestNewAccount) {
            this.username = this.usernameEdit.getText().toString();
        }

        this.password = this.passwordEdit.getText().toString();
        if (TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.password)) {
            this.messageView.setText(this.getValidationError());
        } else {
            this.showDialog(0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        final String tag = "AuthenticatorActivity";
        Log.i(tag, "onCreate(" + bundle + ")");
        super.onCreate(bundle);
        this.accountManager = AccountManager.get(this);
        Log.i(tag, "loading data from Intent");

        final Intent intent = this.getIntent();
        this.username = intent.getStringExtra("username");
        this.authTokenType = intent.getStringExtra("authtokenType");
        this.requestNewAccount = this.username == null;
        this.confirmCredentials = intent
                .getBooleanExtra("confirmCredentials", false);

        Log.i(tag, "    request new: " + this.requestNewAccount);
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON); // used to show
                                                             // error icon next
                                                             // to error text
        this.setContentView(R.layout.authenticator_login);

        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_alert);

        this.messageView = (TextView) this.findViewById(R.id.message);
        this.usernameEdit = (EditText) this.findViewById(R.id.username_edit);
        this.passwordEdit = (EditText) this.findViewById(R.id.password_edit);

        this.usernameEdit.setText(this.username);
        this.messageView.setText(this.getValidationError());
    }

    protected Dialog onCreateDialog(int id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.ui_activity_authenticating));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new CancelDialogListener(this));

        return dialog;
    }
}
