// Stand-in for the Adobe AIR runtime's FREObject (com.adobe.fre), which no registry serves. It
// holds one ActionScript value: its class name, its primitive value, its properties and the
// methods that the ActionScript side (the host) defines on it.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class FREObject {
	/** An ActionScript method, played by the host. */
	public interface Method {
		FREObject call(FREObject[] args) throws FREASErrorException;
	}

	private final String className;
	private final Object value;
	private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();
	private final Map<String, Method> methods = new LinkedHashMap<String, Method>();

	protected FREObject(String className, Object value) {
		this.className = className;
		this.value = value;
	}

	public static FREObject newObject(int value) throws FREWrongThreadException {
		return new FREObject("int", value);
	}

	public static FREObject newObject(double value) throws FREWrongThreadException {
		return new FREObject("Number", value);
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject("Boolean", value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value == null ? "null" : "String", value);
	}

	/** A new instance of an ActionScript class; the runtime's classes take no constructor arguments here. */
	public static FREObject newObject(String className, FREObject[] constructorArgs)
			throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException,
			FRENoSuchNameException, FREWrongThreadException, IllegalStateException {
		if (className == null || className.isEmpty()) {
			throw new FRENoSuchNameException("no class name");
		}
		return new FREObject(className, null);
	}

	/** The ActionScript class name, as flash.utils.getQualifiedClassName gives it (host side). */
	public String getClassName() {
		return className;
	}

	/** The value's own property names, as the host's helper lists them. */
	public Set<String> getPropertyNames() {
		return properties.keySet();
	}

	/** Defines an ActionScript method on this object (host side). */
	public FREObject defineMethod(String name, Method method) {
		methods.put(name, method);
		return this;
	}

	private <T> T as(Class<T> type) throws FRETypeMismatchException {
		if (!type.isInstance(value)) {
			throw new FRETypeMismatchException(className + " is not " + type.getSimpleName());
		}
		return type.cast(value);
	}

	public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException,
			IllegalStateException {
		return as(Number.class).intValue();
	}

	public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return as(Number.class).doubleValue();
	}

	public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return as(Boolean.class);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		return "null".equals(className) ? null : as(String.class);
	}

	/** An undefined property reads as null, as in a dynamic ActionScript object. */
	public FREObject getProperty(String name) throws FRETypeMismatchException, FREInvalidObjectException,
			FREASErrorException, FRENoSuchNameException, FREWrongThreadException, IllegalStateException {
		return properties.get(name);
	}

	public void setProperty(String name, FREObject property) throws FRETypeMismatchException,
			FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREReadOnlyException,
			FREWrongThreadException, IllegalStateException {
		if (value != null) {
			throw new FREReadOnlyException(className + " has no properties");
		}
		properties.put(name, property);
	}

	public FREObject callMethod(String name, FREObject[] args) throws FRETypeMismatchException,
			FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException,
			IllegalStateException {
		final Method method = methods.get(name);
		if (method == null) {
			throw new FRENoSuchNameException(className + " has no method " + name);
		}
		return method.call(args);
	}
}
