/*
 * Wraps a caller's sign-in listener so that a successful sign-in is reported only after ISDK's
 * anti-addiction check passes. A failed check is turned into onFailure, while failures and cancels
 * pass straight through.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.AuthAccountInfo;

class SignInListener implements ISignInListener {

	private final ISDK isdk;

	private final ISignInListener iSignInListener;

    SignInListener(ISDK isdk, ISignInListener iSignInListener) {
		this.isdk = isdk;
		this.iSignInListener = iSignInListener;
	}

	@Override
	public void onSuccess(final AuthAccountInfo authAccount) {
		// The callback holds the account and delivers it only if the check succeeds; a null
		// wrapped listener makes every outcome a no-op.
		isdk.antiAddictionCheck(new IDefCallback() {

			@Override
			public void onSuccess() {
				if (iSignInListener != null) {
					iSignInListener.onSuccess(authAccount);
				}
			}

			@Override
			public void onFailure(final String errorMsg) {
				if (iSignInListener != null) {
					iSignInListener.onFailure(errorMsg);
				}
			}
		});
	}

	@Override
	public void onFailure(final String errorMsg) {
		if (iSignInListener != null) {
			iSignInListener.onFailure(errorMsg);
		}
	}

	@Override
	public void onCancel() {
		if (iSignInListener != null) {
			iSignInListener.onCancel();
		}
	}
}
