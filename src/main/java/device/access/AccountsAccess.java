/*
 * Each method passes its arguments straight to the given AccountManager and returns its array
 * unchanged, with no filtering or caching.
 */
package device.access;

import android.accounts.Account;
import android.accounts.AccountManager;

import app.hooks.AccountManagerHook;

/** Default account handler: asks the framework's AccountManager. */
public class AccountsAccess implements AccountManagerHook {
    @Override
    public Account[] getAccounts(AccountManager am) {
        return am.getAccounts();
    }

    @Override
    public Account[] getAccountsByType(AccountManager am, String type) {
        return am.getAccountsByType(type);
    }
}
