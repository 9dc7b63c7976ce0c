package com.evvitec.util;

import java.security.SecureRandom;

public class StringUtils {

	/**
	 * Generates cryptographically-secure random string from the given characters.
	 *
	 * @param charset Source characters array.
	 * @param len Size of produced string.
	 * @return Random string of required size, or null for incorrect arguments.
	 */
	public static String generateRandomString(char[] charset, int len){

		// return null for incorrect arguments
		if(charset == null || charset.length == 0 || len < 0) return null;

		// return empty string if len == 0
		if(len == 0) return "";

		// Each call makes a new SecureRandom, and nextInt(bound) picks every index uniformly; for
		// example, charset "ab" with len 3 gives strings such as "bab".
		SecureRandom rnd = new SecureRandom();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < len; i++){
			sb.append( charset[rnd.nextInt( charset.length )] );
		}

		return sb.toString();
	}
	/**
	 * Returns true if and only if {@code str} is null or {@code str.trim().length() == 0}
	 *
	 * @param  str  string to be reviewed
	 * @return true if and only if the string is null or the trimmed string length equals zero
	 */
	public static boolean isEmpty( String str ) {
		// trim strips every character up to U+0020, so a string like " \t\n" counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Returns true if and only if {@code str} is null or {@code str.length() == 0}
	 *
	 * @param str non-trimmed string to be reviewed
	 * @return true if and only if {@code str} is null or {@code str.length() == 0}
	 */
	public static boolean isEmptyWithoutTrim( String str ) {
		return str == null || str.length() == 0;
	}

	/**
	 * Joins collection into string.
	 *
	 * @param delimiter Desired delimiter.
	 * @param tokens Tokens to join.
	 * @return String representation of tokens with given delimiter, or null if tokens is null.
	 */
	public static String join(CharSequence delimiter, Iterable tokens) {
		// A null element is appended as "null", and an empty iterable gives ""; for example, ","
		// with [a, b, c] gives "a,b,c".
		if(tokens == null) return null;
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Object token : tokens) {
			if (first) {
				first = false;
			} else {
				sb.append(delimiter);
			}
			sb.append(token);
		}
		return sb.toString();
	}

}
