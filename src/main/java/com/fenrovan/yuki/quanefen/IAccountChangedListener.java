/*
 * Callbacks for an account switch, carrying the new AuthAccountInfo, or for a logout.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.AuthAccountInfo;

public interface IAccountChangedListener {
    void onAccountChanged(AuthAccountInfo accountInfo);
    void onAccountLogout();
}
