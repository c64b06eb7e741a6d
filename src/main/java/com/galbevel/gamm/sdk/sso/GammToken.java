/*
 * Holds login credentials, a failure code and message, or a QR-code result.
 */
package com.galbevel.gamm.sdk.sso;

public class GammToken {
	public String udid;
	public String openUid;
	public String openToken;
	public long expiresIn;
	public int failureResult;
	public String failureMsg;
	// 扫码验证返回登录结果
	public int qrcodeResult;

}
