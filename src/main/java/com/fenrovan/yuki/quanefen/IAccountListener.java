/*
 * Callback contract that reports an authorized account on success or a message on failure.
 */
package com.fenrovan.yuki.quanefen;

import com.fenrovan.yuki.util.AuthAccountInfo;

public interface IAccountListener {
	void onSuccess(AuthAccountInfo accountInfo);

	/**
	 * 授权失败
	 * 
	 * @param errorMsg
	 *            failure message
	 */
	void onFailed(String errorMsg);
}
