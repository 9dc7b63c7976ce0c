/*
 * Builds the runtime's activity once per host. It then hands out Ctx wrappers that turn plain Java
 * values into FRE objects, call a context's named function with the shared helper appended, and
 * turn the returned FRE object back into Java lists, maps and primitives. Every Ctx registers a
 * status listener that drains each event's buffered payload at once through the context's own
 * pandaGetASBuffer function, and stores code and payload in a thread-safe list. The static await
 * loop idles Robolectric's main looper between checks, so tests can wait for work posted to the
 * looper or done on other threads. The started, startedForResult and resultOf helpers play
 * Android's part when code under test launches other activities.
 */
package host;

import android.view.ViewGroup;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.mivimex.air.extension.Extension;

/**
 * Plays the AIR runtime and the ActionScript side: starts the runtime's activity, gets contexts
 * from the extension, calls their functions with the ActionScript helper object as the last
 * argument, and reads each status event's payload through pandaGetASBuffer.
 */
public class AirHost {
	/**
	 * Built first among the fields, so the runtime's activity already exists when the helper
	 * object is made.
	 */
	public final AppEntry activity = newProcess();
	/**
	 * Each host starts as a new process of the app: the runtime's activity is the first one again
	 * (Air keeps the first activity of a process), and the installed app is signed.
	 */
	private static AppEntry newProcess() {
		// Air's static initialized flag is set back to false so that the next activity counts as
		// the first one of a process. A missing field surfaces as IllegalStateException.
		try {
			java.lang.reflect.Field initialized = ru.mivimex.air.Air.class.getDeclaredField("initialized");
			initialized.setAccessible(true);
			initialized.set(null, false);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Signing comes before the activity is built, so anything the activity reads during setup
		// already sees a signing certificate.
		Device.signApp(org.robolectric.RuntimeEnvironment.getApplication());
		// setup() moves the activity through create, start and resume, so it is returned visible.
		return Robolectric.buildActivity(AppEntry.class).setup().get();
	}

	/**
	 * Declared before helper because field initializers run top to bottom; if it came later,
	 * helper(traces) would receive null. The helper's _nativeTrace fills it in call order.
	 */
	public final List<String> traces = new ArrayList<String>();

	/** The ActionScript helper: getQualifiedClassName, the object's own properties, trace. */
	public final FREObject helper = helper(traces);

	/**
	 * The helper object answers three calls from the Java side. It gives the class name of the
	 * first argument, or the text null for a null argument. It lists that argument's property
	 * names as an untyped Array in iteration order. Its trace call appends the first argument's
	 * text to traces and prints it.
	 */
	static FREObject helper(final List<String> traces) {
		try {
			return FREObject.newObject("AneHelper", null)
					.defineMethod("_nativeGetClassName", args -> str(args[0] == null ? "null" : args[0].getClassName()))
					.defineMethod("_nativeGetProperties", args -> {
						try {
							// The Array starts empty and grows one slot per name as i counts up
							// from 0.
							FREArray names = FREArray.newArray(0);
							int i = 0;
							for (String name : args[0].getPropertyNames()) {
								names.setObjectAt(i++, FREObject.newObject(name));
							}
							return names;
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					})
					.defineMethod("_nativeTrace", args -> {
						traces.add(str(args[0]));
						System.out.println("trace: " + str(args[0]));
						return null;
					});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A String becomes an FRE string here, and the overload below reads an FRE object back as a
	 * String; both wrap checked FRE exceptions in IllegalStateException.
	 */
	private static FREObject str(String s) {
		try {
			return FREObject.newObject(s);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(FREObject o) {
		try {
			// getAsString fails for a value that is not an ActionScript String, and that failure
			// surfaces as IllegalStateException.
			return o.getAsString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The view that ActionScript's native text fields are added to. */
	public ViewGroup stage() {
		// android.R.id.content holds the activity's layout, and its first child is taken as the
		// stage. A child that is not a ViewGroup throws ClassCastException.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static String firstLine(String text) {
		// Null stays null. Text without a newline comes back whole, since split then returns a
		// single element.
		return text == null ? null : text.split("\n")[0];
	}

	public Ctx open(String type) {
		// Each call makes a new Extension and asks it for a context of the given type name; an
		// unknown name throws, as ExtensionTest checks.
		return new Ctx(new Extension().createContext(type));
	}

	/** One context as ActionScript holds it, with the events it received. */
	public class Ctx {
		public final FREContext context;
		public final Map<String, FREFunction> functions;
		/** Events in order: code, then the payload read through pandaGetASBuffer (or the level). */
		public final List<Object[]> events = java.util.Collections.synchronizedList(new ArrayList<Object[]>());

		Ctx(FREContext context) {
			this.context = context;
			// The function table is fetched once here and looked up by name in call.
			this.functions = context.getFunctions();
			// The listener may run off the test thread, which is why events is a synchronized list
			// and last and has lock it.
			context.setStatusEventListener((c, code, level) -> {
				// An empty level means the event has no payload. A non-empty level is the key of a
				// buffered payload, read here at once; BridgeTest shows that a second read of the
				// same key gives null, so tests see the payload only through events.
				Object payload = level.isEmpty() ? null : call("pandaGetASBuffer", level);
				events.add(new Object[] {code, payload});
				System.out.println("event " + code + " " + (payload == null ? "" : payload));
			});
		}

		public Object call(String name, Object... args) {
			// One extra slot holds the helper. For call("f", "a", 1), fre is [String a, int 1,
			// helper].
			FREObject[] fre = new FREObject[args.length + 1];
			for (int i = 0; i < args.length; i++) {
				fre[i] = toAS(args[i]);
			}
			fre[args.length] = helper;
			FREFunction function = functions.get(name);
			// An unknown name throws IllegalArgumentException before anything is called.
			if (function == null) {
				throw new IllegalArgumentException("no function " + name);
			}
			// The result goes through fromAS, so an ActionScript Array comes back as a List and an
			// Object as a Map.
			return fromAS(function.call(context, fre));
		}

		/** The error text that the last call left in the context's ActionScript data, or null. */
		public String error() {
			try {
				// The stored data must be an ActionScript String or null; anything else fails the
				// cast, which is wrapped in IllegalStateException below.
				return (String) fromAS(context.getActionScriptData());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		/** The payload of the last event with this code (null when there is none). */
		public Object last(String code) {
			Object found = null;
			// Iterating a synchronized list needs its lock held, or an event added by another
			// thread could break the loop with ConcurrentModificationException.
			synchronized (events) {
				// There is no early exit, so the payload of the latest match is kept. A matching
				// event with an empty level also yields null, so has is what tells "no event" from
				// "no payload".
				for (Object[] e : events) {
					if (e[0].equals(code)) {
						found = e[1];
					}
				}
			}
			return found;
		}

		public boolean has(String code) {
			synchronized (events) {
				return events.stream().anyMatch(e -> e[0].equals(code));
			}
		}

		/** Runs the main looper until an event with this code has come (work on other threads), 10 s at most. */
		public Object await(String code) {
			// The condition uses has rather than last; an event whose payload is null would
			// otherwise never end the wait.
			AirHost.await(() -> has(code) ? Boolean.TRUE : null, code);
			return last(code);
		}
	}

	/** Runs the main looper until the condition gives non-null, 10 s at most. */
	public static <T> T await(java.util.function.Supplier<T> condition, String what) {
		// The deadline is ten seconds of wall-clock time. Each round idles the looper, checks the
		// condition, then sleeps 20 ms, so about 500 rounds run at most.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs every task already posted to the main looper before the condition is
			// checked.
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			T value = condition.get();
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Android's part in startActivityForResult: starts the screen that the caller asked for (the
	 * caller's next started-for-result intent), lets the person act on it, and hands its result
	 * back to the caller.
	 */
	public static <T extends android.app.Activity> T resultOf(android.app.Activity caller, Class<T> screenClass,
			java.util.function.Consumer<T> person) {
		// This takes the request off the caller's queue, so a second call for the same launch
		// finds nothing.
		org.robolectric.shadows.ShadowActivity.IntentForResult request =
				org.robolectric.Shadows.shadowOf(caller).getNextStartedActivityForResult();
		// A missing request and a request for another class fail the same way.
		if (request == null || !request.intent.getComponent().getClassName().equals(screenClass.getName())) {
			throw new AssertionError("no " + screenClass.getSimpleName() + " started for result");
		}
		T screen = Robolectric.buildActivity(screenClass, request.intent).setup().get();
		// A null person leaves the screen untouched, so its result is whatever it set during
		// setup.
		if (person != null) {
			person.accept(screen);
		}
		org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(screen);
		// receiveResult hands the screen's result code and intent to the caller's
		// onActivityResult, as the system does after the screen finishes.
		org.robolectric.Shadows.shadowOf(caller).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		return screen;
	}

	/** Android starts the activity that the caller started for result, with the caller's intent. */
	public static <T extends android.app.Activity> org.robolectric.android.controller.ActivityController<T> startedForResult(
			android.app.Activity caller, Class<T> cls) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request =
				org.robolectric.Shadows.shadowOf(caller).getNextStartedActivityForResult();
		if (request == null || !request.intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("no " + cls.getSimpleName() + " started for result");
		}
		// The controller is returned rather than the activity, so the test can move the activity
		// on later, for example destroy it.
		return Robolectric.buildActivity(cls, request.intent).setup();
	}

	/** Android starts the activity that the caller started, with the caller's intent. */
	public static <T extends android.app.Activity> T started(android.app.Activity caller, Class<T> cls) {
		// This takes the next plain start off the caller's queue.
		android.content.Intent intent = org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("no " + cls.getSimpleName() + " started");
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A Java value as ActionScript would pass it: String[] and int[] as typed Vectors. */
	public static FREObject toAS(Object value) {
		try {
			// Null passes through as null.
			if (value == null) return null;
			// Boxed Integer and Double map to int and Number. A Long, a Float or any other
			// unlisted type falls through to the final IllegalArgumentException.
			if (value instanceof Integer) return FREObject.newObject((Integer) value);
			if (value instanceof Double) return FREObject.newObject((Double) value);
			if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
			if (value instanceof String) return FREObject.newObject((String) value);
			if (value instanceof String[] || value instanceof int[]) {
				boolean strings = value instanceof String[];
				int n = strings ? ((String[]) value).length : ((int[]) value).length;
				// String[] {"a","b"} gives a Vector of String with length 2, and int[] gives a
				// Vector of int. The false makes the Vector not fixed-length.
				FREArray v = FREArray.newArray(strings ? "String" : "int", n, false);
				for (int i = 0; i < n; i++) {
					v.setObjectAt(i, strings ? FREObject.newObject(((String[]) value)[i]) : FREObject.newObject(((int[]) value)[i]));
				}
				return v;
			}
			if (value instanceof List) {
				List<?> list = (List<?>) value;
				// Lists become untyped Arrays, and each element goes through toAS so that nested
				// lists and maps convert too.
				FREArray a = FREArray.newArray(list.size());
				for (int i = 0; i < list.size(); i++) {
					a.setObjectAt(i, toAS(list.get(i)));
				}
				return a;
			}
			if (value instanceof Map) {
				FREObject o = FREObject.newObject("Object", null);
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					// Keys must be Strings; another key type fails the cast and surfaces as
					// IllegalStateException.
					o.setProperty((String) e.getKey(), toAS(e.getValue()));
				}
				return o;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Reached only for a non-null value of an unlisted type, since null returned at the top.
		throw new IllegalArgumentException("no ActionScript form for " + value.getClass());
	}

	/** An ActionScript value read back: Arrays as Lists, Objects as Maps. */
	public static Object fromAS(FREObject value) {
		try {
			if (value == null) return null;
			// Arrays and Vectors are both FREArray, so both read back as a List; this check must
			// come before the class-name switch.
			if (value instanceof FREArray) {
				FREArray a = (FREArray) value;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < a.getLength(); i++) {
					list.add(fromAS(a.getObjectAt(i)));
				}
				return list;
			}
			// The class name picks the Java type: int gives Integer and Number gives Double, so
			// the 2.5 that toAS sends as a Number reads back as Double 2.5.
			switch (value.getClassName()) {
				case "int": return value.getAsInt();
				case "Number": return value.getAsDouble();
				case "Boolean": return value.getAsBool();
				case "String": return value.getAsString();
				case "null": return null;
				default:
					// Anything else is read as an object: each property is converted recursively,
					// and the LinkedHashMap keeps the order that getPropertyNames gives.
					Map<String, Object> map = new LinkedHashMap<String, Object>();
					for (String name : value.getPropertyNames()) {
						map.put(name, fromAS(value.getProperty(name)));
					}
					return map;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
