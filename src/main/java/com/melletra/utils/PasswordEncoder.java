/*
 * Holds one salt and one digest algorithm name, and encode can be called any number of times, each
 * call getting its own MessageDigest.
 */
package com.melletra.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests a password merged with a salt as rawPass + "{" + salt + "}" (just rawPass when the salt
 * is null or empty) and returns the digest as lower-case hex. Login and register both salt with
 * the mobile number, so the same number and password give the same text.
 */
public class PasswordEncoder {

	private String salt;
	private String algorithm;

	public PasswordEncoder(String salt, String algorithm) {
		this.salt = salt;
		this.algorithm = algorithm;
	}

	public String encode(String rawPass) {
		// For example, rawPass "abc" with salt "138" digests "abc{138}"; with a null or empty salt
		// it digests just "abc".
		String merged = (salt == null || salt.length() == 0) ? rawPass : rawPass + "{" + salt + "}";
		try {
			byte[] digest = MessageDigest.getInstance(algorithm)
					.digest(merged.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff gives a value from 0 to 255, so each byte prints as exactly two digits,
				// for example 10 as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name fails here, when encode runs, not in the constructor.
			throw new IllegalArgumentException(e);
		}
	}
}
