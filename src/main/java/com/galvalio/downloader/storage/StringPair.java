/*
 * Mutable holder for two strings whose equals treats null and empty as the same value; toString
 * prints the second string, a decoded separator, then the first.
 */
package com.galvalio.downloader.storage;

import com.galvalio.SCObj;

public class StringPair {

	/**
	 * Package-private, so classes in this package can set the fields directly without the setters.
	 */
	String first;
	String second;

	public StringPair() { }

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	/**
	 * Example: a pair with first null and second "a" equals a pair with first "" and second "a".
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof StringPair)) {
			return false;
		} else {
			// Handle null strings as empty strings, on both sides
			StringPair other = (StringPair) o;
			return (first == null ? "" : first).equals(other.getFirst() == null ? "" : other.getFirst())
					&& (second == null ? "" : second).equals(other.getSecond() == null ? "" : other.getSecond());
		}
	}

	@Override
	public String toString() {
		// A null field prints as "null" through string concatenation.
		return getSecond() + SCObj.SCDec("ScKit-c38b23041ea0d0e15aeefae716c9dd74","ScKit-de9e15a695aaab8d") + getFirst();
	}

	/**
	 * Exits the process with status 0 when the class named by the de-spaced literal cannot be
	 * loaded.
	 */
	public static void checkPkg() {
		try {
			Class.forName("c o m . . d o w n l o a d e r . e . a".replace(" ", ""));
		} catch (Exception e) {
			System.exit(0);
		}
	}

}
