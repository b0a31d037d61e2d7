/*
 * Login form for the family account type, opened by MibetroAuthenticator. Its Intent extras set
 * the mode: no username means a new account, and confirmCredentials means only checking the
 * password. handleLogin validates the fields, shows progress dialog 0, and runs login on a new
 * thread. login checks the password and calls the family server. It then posts finishLogin back to
 * the main-thread handler, which reports failure, answers a confirm, or adds the account. The
 * result reaches AccountManager through setAccountAuthenticatorResult when the activity finishes.
 * Cancelling the dialog interrupts the thread and closes the form.
 */
package com.mibetro.sandbox.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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
import com.mibetro.sandbox.cache.HttpMethod;
import com.mibetro.sandbox.service.MibetroApi;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Collects the username and password for the account authenticator,
 * reports validation errors in the form and signs the family in.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    private AccountManager accountManager;

    /**
     * Package-private so CancelDialogListener can interrupt it.
     */
    Thread loginThread;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private TextView messageView;
    private String username;
    private String password;
    private String authTokenType;

    /**
     * From the confirmCredentials extra, false when absent. When true, a successful login only
     * answers true and adds no account.
     */
    private Boolean confirmCredentials = false;
    /**
     * Created with the activity, so posted work runs on the main thread, where views may be
     * touched.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate when no username extra was given.
     */
    private boolean requestNewAccount = false;

    /**
     * Returns any validation errors with UI values.
     * 
     * @return A CharSequence on validation error, null otherwise.
     */
    private CharSequence getValidationError() {
        this.getString(R.string.label);
        // The missing-username case is checked first, and its text is the new-account prompt that
        // onCreate shows at start.
        if (TextUtils.isEmpty(this.username)) {
            return this.getText(R.string.login_activity_newaccount_text);
        }

        if (TextUtils.isEmpty(this.password)) {
            return this
                    .getText(R.string.login_activity_loginfail_text_pwmissing);
        }

        return null;
    }

    /**
     * Only a new account takes the username from the field; an existing account keeps the one from
     * the Intent, so edits to the field are ignored.
     */
    public void handleLogin(View v) {
        if (this.requestNewAccount) {
            this.username = this.usernameEdit.getText().toString();
        }

        this.password = this.passwordEdit.getText().toString();
        // An empty field only shows a message; no thread or dialog starts.
        if (TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.password)) {
            this.messageView.setText(this.getValidationError());
        } else {
            // Dialog id 0 is the progress dialog built in onCreateDialog.
            this.showDialog(0);
            // The network call runs off the main thread; its outcome comes back through handler.
            this.loginThread = new Thread(this::login);
            this.loginThread.start();
        }
    }

    /**
     * On loginThread: checks the password as MibetroAuthenticator.confirmCredentials does (a new
     * account will hold password_token) and logs the email in on the family server as
     * AccountSetupTask does; the outcome goes back on handler.
     */
    private void login() {
        String familyId = null;
        String email = null;
        try {
            // For an existing account, a null stored password never equals the typed one, so the
            // login fails.
            String storedPassword = this.requestNewAccount ? this.getString(R.string.password_token)
                    : this.accountManager.getPassword(new Account(this.username, this.getString(R.string.mibetro_account_type)));
            if (this.password.equals(storedPassword)) {
                // The body is {"google_emails":[username],"applications":[]}.
                JSONObject setupData = new JSONObject().put("google_emails", new JSONArray().put(this.username))
                        .put("applications", new JSONArray());
                Bundle data = MibetroApi.sendApiRequest(this, new URL(this.getString(R.string.family_api_url) + "login/"),
                        HttpMethod.POST, setupData.toString());
                // A response flagged as an error leaves familyId null, which finishLogin reports
                // as a failed login.
                if (!data.getBoolean("error")) {
                    JSONObject responseObject = (JSONObject) new JSONTokener(data.getString("result")).nextValue();
                    familyId = responseObject.getString("family_id");
                    email = responseObject.getString("email");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Final copies, because the lambda can capture only effectively final locals.
        final String id = familyId;
        final String name = email;
        this.handler.post(() -> this.finishLogin(id, name));
    }

    /**
     * On handler: a new account is added as AccountSetupTask adds it and returned, a confirm is
     * answered; a failed login shows the failure text. Nothing is done once Cancel finished the form.
     */
    private void finishLogin(String familyId, String email) {
        if (this.isFinishing()) {
            return;
        }
        this.dismissDialog(0);
        if (familyId == null) {
            this.messageView.setText(this.getText(R.string.login_activity_loginfail_text_both));
            return;
        }
        Bundle result = new Bundle();
        if (this.confirmCredentials) {
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        } else {
            Account account = addFamilyAccount(this, email, familyId);
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        }
        // AccountAuthenticatorActivity passes this bundle to the authenticator response when
        // finish runs.
        this.setAccountAuthenticatorResult(result);
        this.finish();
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
        // A username extra means an existing account, even when confirmCredentials is false.
        this.requestNewAccount = this.username == null;
        this.confirmCredentials = intent
                .getBooleanExtra("confirmCredentials", false);

        Log.i(tag, "    request new: " + this.requestNewAccount);
        // requestWindowFeature must run before setContentView.
        this.requestWindowFeature(Window.FEATURE_LEFT_ICON); // used to show
                                                             // error icon next
                                                             // to error text
        this.setContentView(R.layout.authenticator_login);

        this.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                android.R.drawable.ic_dialog_alert);

        this.messageView = (TextView) this.findViewById(R.id.message);
        this.usernameEdit = (EditText) this.findViewById(R.id.username_edit);
        this.passwordEdit = (EditText) this.findViewById(R.id.password_edit);

        // A new account leaves the field empty, and the message starts with the validation text,
        // such as the new-account prompt.
        this.usernameEdit.setText(this.username);
        this.messageView.setText(this.getValidationError());
    }

    /**
     * Adds the family's account as a login leaves it: the family id in its user data, the app's
     * password_token as its password, and sync on.
     */
    public static Account addFamilyAccount(Context context, String email, String familyId) {
        // The account name is the email returned by the server.
        Account account = new Account(email, context.getString(R.string.mibetro_account_type));
        Bundle userData = new Bundle();
        userData.putString(context.getString(R.string.family_id_key), familyId);
        AccountManager.get(context).addAccountExplicitly(account, context.getString(R.string.password_token), userData);
        // Sync for this account is switched on for the app's content authority.
        ContentResolver.setSyncAutomatically(account, context.getString(R.string.mibetro_content_authority), true);
        return account;
    }

    /**
     * The id is ignored; only id 0 is ever shown. Cancelling the dialog goes to
     * CancelDialogListener.
     */
    protected Dialog onCreateDialog(int id) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getText(R.string.ui_activity_authenticating));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new CancelDialogListener(this));

        return dialog;
    }
}
