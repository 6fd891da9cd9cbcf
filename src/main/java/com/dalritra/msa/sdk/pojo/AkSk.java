/*
 * Mutable holder that pairs an access key with its secret key, both as plain strings.
 */
package com.dalritra.msa.sdk.pojo;

public class AkSk {
	private String ak;
	private String sk;

	public String getAk() {
		return ak;
	}

	public void setAk(String ak) {
		this.ak = ak;
	}

	public String getSk() {
		return sk;
	}

	public void setSk(String sk) {
		this.sk = sk;
	}
}
