/*
 * Sign-in callbacks; AuthReceiver calls onAuthPassed and onAuthFail.
 */
package com.galbevel.gamm.sdk.sso;

public interface OnAuthListener {

	public void onAuthPassed(GammToken token);

	public void onAuthFail(int result,String message);

	public void onGammNotInstalled();
	
	public void onGammVersionMisMatch();

}
