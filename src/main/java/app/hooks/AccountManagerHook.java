/*
 * Declares replaceable entry points for account lookups, each receiving the AccountManager it
 * would otherwise query.
 */
package app.hooks;

import android.accounts.Account;
import android.accounts.AccountManager;

import androidx.annotation.NonNull;

public interface AccountManagerHook {
    Account[] getAccounts(@NonNull AccountManager am);
    Account[] getAccountsByType(@NonNull AccountManager am, String type);
}
