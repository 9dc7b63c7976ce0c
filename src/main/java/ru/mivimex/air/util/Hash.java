package ru.mivimex.air.util;

import java.util.HashMap;
import java.util.Random;

/**
 * HashMap that can store a value under a fresh random Integer key (the buffer of data waiting to
 * be read by ActionScript).
 */
public class Hash<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final Random random = new Random();

	/**
	 * @return the new key, one that no other entry holds; non-negative, so it prints as a plain
	 * number for the event's level string
	 */
	@SuppressWarnings("unchecked")
	public synchronized Integer putWithRandomKey(V value) {
		Integer key;
		do {
			key = random.nextInt(Integer.MAX_VALUE);
		} while (this.containsKey(key));
		this.put((K) key, value);
		return key;
	}
}
