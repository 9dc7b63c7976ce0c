/*
 * Checks the conversions between ActionScript values and Java values on an Exceptions context,
 * using AirHost's toAS and fromAS for the ActionScript side. It also checks how errors, buffered
 * event payloads, trace and the reserved status code behave. JUnit makes a new instance for each
 * test, so each test gets a new host and context.
 */
package ru.mivimex.air.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.AirHost;

/** The bridge between ActionScript and Java: values both ways, errors, buffered payloads, trace. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private final AirHost air = new AirHost();
	private final AirHost.Ctx ctx = air.open("Exceptions");
	/**
	 * The cast gives access to parseFREObject, makeFREObject, dispatch and trace.
	 */
	private final ExtensionContext context = (ExtensionContext) ctx.context;

	private Object parse(Object value) {
		// Goes from Java to ActionScript with toAS, then back with the context's own parser, so
		// each assert checks the parser's mapping.
		return context.parseFREObject(AirHost.toAS(value), air.helper);
	}

	@Test
	public void actionScriptValuesBecomeJavaArguments() {
		assertEquals(7, parse(7));
		assertEquals(2.5, parse(2.5));
		assertEquals("s", parse("s"));
		assertEquals(true, parse(true));
		assertNull(parse(null));
		assertArrayEquals(new String[] {"a", "b"}, (String[]) parse(new String[] {"a", "b"}));
		assertArrayEquals(new int[] {1, 2}, (int[]) parse(new int[] {1, 2}));
		// A List becomes an untyped Array, which parses to Object[], while typed Vectors parse to
		// String[] and int[].
		assertArrayEquals(new Object[] {1, "x"}, (Object[]) parse(Arrays.asList(1, "x")));
		Map<String, Object> object = new HashMap<String, Object>();
		object.put("n", 1);
		object.put("inner", Map.of("s", "t"));
		assertEquals(object, parse(object));
	}

	@Test
	public void javaResultsBecomeActionScriptValues() {
		// A long beyond the int range comes back as the String 12345678901, and the float 1.5f as
		// the Number 1.5.
		assertEquals("12345678901", AirHost.fromAS(context.makeFREObject(12345678901L)));
		assertEquals(1.5, AirHost.fromAS(context.makeFREObject(1.5f)));
		assertEquals(List.of(1, "a"), AirHost.fromAS(context.makeFREObject(new Object[] {1, "a"})));
		assertEquals(List.of(true), AirHost.fromAS(context.makeFREObject(List.of(true))));
		assertEquals(Map.of("k", 2), AirHost.fromAS(context.makeFREObject(Map.of("k", 2))));
		assertNull(context.makeFREObject(null));
		assertThrows(ExtensionException.class, () -> context.makeFREObject(new Object()));
	}

	@Test
	public void aThrowIsReportedThroughTheActionScriptDataUntilTheNextCall() {
		AirHost.Ctx notification = air.open("Notification");
		assertNull(notification.call("createNotification", Map.of("title", "t")));
		assertTrue(notification.error().startsWith("java.lang.NumberFormatException"));
		notification.call("getExtraLaunchData");
		assertNull(notification.error());
	}

	@Test
	public void aPayloadIsReadOnceThroughPandaGetASBuffer() {
		final List<String> levels = new java.util.ArrayList<String>();
		// Replacing the listener stops Ctx from reading the payload first, so the raw levels stay
		// available here.
		ctx.context.setStatusEventListener((c, code, level) -> levels.add(level));
		context.dispatch("ev", Map.of("a", 1));
		context.dispatch("empty");
		// A dispatch with no payload gives an empty level, the case Ctx treats as no payload.
		assertEquals("", levels.get(1));
		assertEquals(Map.of("a", 1), ctx.call("pandaGetASBuffer", levels.get(0)));
		// The first read emptied the buffer, so the same key now gives null.
		assertNull(ctx.call("pandaGetASBuffer", levels.get(0)));
	}

	@Test
	public void traceGoesThroughTheHelperInACallAndAsAnEventOutside() throws Exception {
		FREObject helper = air.helper;
		// With a helper set, trace goes to the helper's _nativeTrace and into air.traces. Once the
		// helper is cleared, trace is dispatched as a trace event instead.
		ExtensionContext.setFREHelper(helper);
		context.trace("inside");
		ExtensionContext.setFREHelper(null);
		context.trace("outside");
		assertEquals(List.of("inside"), air.traces);
		assertEquals("outside", ctx.last("trace"));
	}

	@Test
	public void statusIsNoEventCode() {
		assertThrows(ExtensionException.class, () -> context.dispatch("status", "x"));
		// The refused dispatch is itself reported as an exception event whose text names status.
		assertTrue(((String) ctx.last("exception")).contains("status"));
	}
}
