/*
 * Notified with the new account string on change, or on logout.
 */
package com.quanefen.combine.callback;

public interface IAccountChangedCallback {
    public void onAccountChanged(String account);

    public void onAccountLogout();
}
