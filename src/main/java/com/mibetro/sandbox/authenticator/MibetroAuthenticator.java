/*
 * Account authenticator for the family account. It answers AccountManager either from the
 * account's stored password or with an Intent for AuthenticatorActivity, whose extras choose its
 * mode. Passing the authenticator response in the Intent lets the activity return its result to
 * the caller. The auth token handed out is the stored password itself.
 */
package com.mibetro.sandbox.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.sandbox.R;

final class MibetroAuthenticator extends AbstractAccountAuthenticator {

    private final Context context;

    public MibetroAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * No username extra is set, so the activity treats the login as a new account.
     */
    public Bundle addAccount(AccountAuthenticatorResponse response,
            String accountType, String authTokenType, String[] requiredFeatures,
            Bundle options) {

        Intent i = new Intent(context, AuthenticatorActivity.class);
        i.putExtra("authtokenType", authTokenType);
        i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, i);
        return result;
    }

    /**
     * When the caller supplies a password, the check is answered without UI by comparing it to the
     * stored one; a null password gives false. Otherwise the form opens in confirm mode.
     */
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
            Account account, Bundle options) {

        Bundle result = null;
        if (options != null && options.containsKey(AccountManager.KEY_PASSWORD)) {
            String password = options.getString(AccountManager.KEY_PASSWORD);
            String storedPassword = AccountManager.get(this.context)
                    .getPassword(account);
            result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                    password != null && password.equals(storedPassword));
        }

        if (result == null) {
            Intent i = new Intent(this.context, AuthenticatorActivity.class);
            i.putExtra("username", account.name);
            i.putExtra("confirmCredentials", true);
            i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                    response);

            result = new Bundle();
            result.putParcelable(AccountManager.KEY_INTENT, i);
        }

        return result;
    }

    public Bundle editProperties(AccountAuthenticatorResponse response,
            String accountType) {
        throw new UnsupportedOperationException();
    }

    public Bundle getAuthToken(AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle loginOptions) {

        Bundle result;
        // Only the literal type com.mibetro.sandbox.familyaccount is served; any other type gets
        // an error bundle.
        if (!authTokenType.equals("com.mibetro.sandbox.familyaccount")) {
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE,
                    "invalid authTokenType");
        } else {
            AccountManager am = AccountManager.get(context);
            // The stored password is returned as the token. The account type in the result is the
            // same literal string.
            String password = am.getPassword(account);
            if (password != null) {
                result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME,
                        account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE,
                        "com.mibetro.sandbox.familyaccount");
                result.putString(AccountManager.KEY_AUTHTOKEN, password);
            } else {
                // Without a stored password the form opens with the account name, so it runs as an
                // existing account.
                Intent i = new Intent(context, AuthenticatorActivity.class);
                i.putExtra("username", account.name);
                i.putExtra("authtokenType", authTokenType);
                i.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
                        response);

                result = new Bundle();
                result.putParcelable(AccountManager.KEY_INTENT, i);
            }
        }

        return result;
    }

    /**
     * A label is returned only for the family token type; any other type gets null.
     */
    public String getAuthTokenLabel(String authTokenType) {
        return "com.mibetro.sandbox.familyaccount".equals(authTokenType) ? context
                .getString(R.string.label) : null;
    }

    /**
     * Reports false for every request, whatever features are asked for.
     */
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
            Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /**
     * Opens the form for an existing account with confirmCredentials false, so a successful login
     * takes finishLogin's add-account path.
     */
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
            Account account, String authTokenType, Bundle loginOptions) {

        Intent i = new Intent(context, AuthenticatorActivity.class);
        i.putExtra("username", account.name);
        i.putExtra("authtokenType", authTokenType);
        i.putExtra("confirmCredentials", false);

        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, i);
        return result;
    }

}
