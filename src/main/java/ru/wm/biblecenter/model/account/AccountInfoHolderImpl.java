/*
 * Keeps the current account in one app-wide bean that starts empty. isLoggedIn is true exactly
 * while a non-null AccountInfo is stored.
 */
package ru.wm.biblecenter.model.account;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AccountInfoHolderImpl implements AccountInfoHolder {
	
	private AccountInfo accountInfo = null;
	

	@Override
	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	@Override
	public boolean isLoggedIn() {
		return accountInfo != null;
	}

	@Override
	public void setAccountInfo(AccountInfo accountInfo) {
		this.accountInfo = accountInfo;
	}
	
}
