// Stand-in for the Adobe AIR runtime's FREArray (com.adobe.fre): an ActionScript Array, or a
// Vector.<T> when made with an element class.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject {
	private final List<FREObject> items = new ArrayList<FREObject>();

	private FREArray(String className, int length) {
		super(className, null);
		for (int i = 0; i < length; i++) {
			items.add(null);
		}
	}

	public static FREArray newArray(int numElements) throws FREASErrorException, FREWrongThreadException,
			IllegalStateException {
		return new FREArray("Array", numElements);
	}

	/** A Vector.<classname> (host side); the stand-in does not enforce fixed length. */
	public static FREArray newArray(String classname, int numElements, boolean fixed)
			throws FREASErrorException, FREWrongThreadException, IllegalStateException {
		return new FREArray("__AS3__.vec::Vector.<" + classname + ">", numElements);
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return items.size();
	}

	public FREObject getObjectAt(long index) throws FREInvalidObjectException, IllegalArgumentException,
			FREWrongThreadException {
		if (index < 0 || index >= items.size()) {
			throw new IllegalArgumentException("index " + index + " out of range");
		}
		return items.get((int) index);
	}

	/** Writing past the end grows the array, as in ActionScript. */
	public void setObjectAt(long index, FREObject value) throws FREInvalidObjectException,
			FRETypeMismatchException, FREWrongThreadException {
		while (items.size() <= index) {
			items.add(null);
		}
		items.set((int) index, value);
	}
}
