/*
 * Builds an HS256-signed JWT that carries user name, type and account claims, plus an id, an
 * issuer and timestamps.
 */
package com.dalritra.msa.sdk.jwt;

import java.util.Date;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

public class JWTHelper {
	/*
	 * 生成HS256签名的token, base64Security为密钥的Base64文本
	 */
	public static String createJWT(String name, String userType, String userAccount, String id, String issuer, long ttlMillis, String base64Security) {
		// One clock reading feeds both timestamps, so a ttlMillis of 60000 expires exactly a
		// minute after issue, and a negative ttl gives a token that is already expired.
		long nowMillis = System.currentTimeMillis();
		return Jwts.builder()
				.claim("userName", name)
				.claim("usertype", userType)
				.claim("userAccount", userAccount)
				.setId(id)
				.setIssuer(issuer)
				.setIssuedAt(new Date(nowMillis))
				.setExpiration(new Date(nowMillis + ttlMillis))
				.signWith(SignatureAlgorithm.HS256, base64Security)
				.compact();
	}
}
