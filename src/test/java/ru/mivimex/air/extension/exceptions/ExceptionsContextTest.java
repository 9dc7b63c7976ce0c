/*
 * Checks that the Exceptions context installs a default uncaught-exception handler that passes
 * each crash on to the handler it replaced. The crash is recorded so it can be read back once as a
 * map of name, reason, report and timestamp. The default handler belongs to the whole process, so
 * the handler saved at construction is put back after each test.
 */
package ru.mivimex.air.extension.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class ExceptionsContextTest {
	/**
	 * This is captured when the instance is built, before the test replaces the handler.
	 */
	private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	@Test
	public void aCrashIsRecordedThenReadOnce() {
		final Throwable[] chained = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained[0] = e);
		AirHost.Ctx ctx = new AirHost().open("Exceptions");
		ctx.call("setUncaughtExceptionHandler");
		// The handler is installed a second time, and the crash must still reach the handler set
		// above, so repeating the install keeps the chain intact.
		ctx.call("setUncaughtExceptionHandler");

		IllegalStateException crash = new IllegalStateException("boom", new ArithmeticException("inner"));
		// The installed handler is invoked directly instead of throwing, so the test thread keeps
		// running.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, chained[0]);

		assertEquals(true, ctx.call("hasPendingException"));
		ctx.call("getPendingException");
		Map<?, ?> record = (Map<?, ?>) ctx.last(ExceptionsContext.EXCEPTION);
		assertEquals(true, record.get("result"));
		assertEquals("java.lang.IllegalStateException", record.get("name"));
		assertEquals("boom", record.get("reason"));
		String report = (String) record.get("report");
		// Causes appear in the report under the prefix "Cause by:", spelled exactly like that.
		assertEquals(true, report.contains("Cause by: java.lang.ArithmeticException: inner"));
		// If the timestamp is not a decimal string, parseLong throws and the test fails.
		Long.parseLong((String) record.get("timestamp"));

		// Reading the pending exception clears it, so a second read gives only result false.
		assertEquals(false, ctx.call("hasPendingException"));
		ctx.call("getPendingException");
		assertEquals(Map.of("result", false), ctx.last(ExceptionsContext.EXCEPTION));
	}
}
