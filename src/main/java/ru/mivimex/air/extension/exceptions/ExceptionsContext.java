/*
 * Saves an uncaught crash to a private file and hands it back on a later launch.
 * setUncaughtExceptionHandler installs a handler that serializes an ExceptionRecord to
 * EXCEPTION_FILENAME and then passes the crash on to the handler that was installed before it.
 * hasPendingException checks whether that file exists. getPendingException reads the file, deletes
 * it and dispatches its fields as an EXCEPTION event. Nothing is recorded unless the handler is
 * set before the crash happens.
 */
package ru.mivimex.air.extension.exceptions;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.ExtensionContext;

public class ExceptionsContext extends ExtensionContext {

	private static final String TAG = "ExceptionsContext";
	public static final String EXCEPTION_FILENAME = "panda_exception";
	public static String EXCEPTION = "panda_android_exception";

	public static ExceptionsContext instance;


	// PUBLIC

	public ExceptionsContext() {
		super();
		super.addFunctions("isSupported", "setUncaughtExceptionHandler", "hasPendingException", "getPendingException");
		instance = this;
	}

	public void getPendingException() {
		Air.logD(TAG, "ExceptionsContext::getPendingException");
		ExceptionRecord record = null;
		if (this.hasPendingException()) {
			// Try-with-resources closes both streams. The file is deleted only after a successful
			// read, so if reading throws, the file stays and record stays null.
			try (FileInputStream fis = getActivity().openFileInput(EXCEPTION_FILENAME);
					ObjectInputStream ois = new ObjectInputStream(fis)) {
				record = (ExceptionRecord) ois.readObject();
				new File(getActivity().getFilesDir(), EXCEPTION_FILENAME).delete();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		HashMap data = new HashMap();
		// A missing file and an unreadable file both give result false with no other keys.
		if (record == null) {
			data.put("result", false);
		} else {
			data.put("result", true);
			data.put("timestamp", record.timestamp);
			data.put("name", record.name);
			data.put("reason", record.reason);
			data.put("report", record.report);
		}
		this.dispatch(EXCEPTION, data);
	}

	public boolean hasPendingException() {
		Air.logD(TAG, "ExceptionsContext::hasPendingException");
		try {
			File file = new File(getActivity().getFilesDir(), EXCEPTION_FILENAME);
			// Only existence is checked, so an empty or corrupt file still counts as pending.
			if (!file.exists()) {
				return false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
		return true;
	}

	public Boolean isSupported() {
		Air.logD(TAG, "ExceptionsContext::isSupported");
		return true;
	}

	public void setUncaughtExceptionHandler() {
		Air.logD(TAG, "ExceptionsContext::setUncaughtExceptionHandler");
		// The previous handler is kept so the crash still reaches it after the record is written. A
		// repeated call finds this handler installed and keeps the one saved before.
		if (Thread.getDefaultUncaughtExceptionHandler() != _exceptionHandler) {
			_defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(_exceptionHandler);
	}


	// PRIVATE

	private Thread.UncaughtExceptionHandler _defaultExceptionHandler = null;
	/**
	 * The handler is bound to this context instance and calls getActivity() at crash time to open
	 * the output file.
	 */
	private Thread.UncaughtExceptionHandler _exceptionHandler =
		new Thread.UncaughtExceptionHandler() {

			// Starts with the throwable's toString line and adds one tab-indented "at" line per
			// frame, then repeats this for each cause under a "Cause by:" header. For example, an
			// exception with one cause and two frames each gives six lines.
			private String extrapolateStackTrace(Throwable exception) {
				String report = exception.toString() + "\n";
				StackTraceElement[] arr = exception.getStackTrace();
				for (StackTraceElement stack_line : arr) {
					report +="\t at " + stack_line.toString() + "\n";
				}
				while (exception.getCause() != null) {
					exception  = exception.getCause();
					report +="Cause by: " + exception.toString() + "\n";
					for (StackTraceElement stack_line : exception.getStackTrace()) {
						report +="\t at " + stack_line.toString() + "\n";
					}
				}
				return report;
			}

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ExceptionRecord record = new ExceptionRecord();
				record.timestamp = System.currentTimeMillis();
				record.name = ex.getClass().getName();
				// getMessage may return null, and the empty string keeps the dispatched reason
				// non-null.
				record.reason = (ex.getMessage() != null) ? ex.getMessage() : "";
				record.report = this.extrapolateStackTrace(ex);
				try {
					// MODE_PRIVATE replaces any earlier file, so only the latest crash is kept.
					FileOutputStream fos = getActivity().openFileOutput(EXCEPTION_FILENAME, Context.MODE_PRIVATE);
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					oos.writeObject(record);
					oos.close();
					fos.close();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				// Passing the crash on after the write lets the earlier crash handling still run;
				// if no handler was saved, nothing more happens after the write.
				if (_defaultExceptionHandler != null) {
					_defaultExceptionHandler.uncaughtException(thread, ex);
				}
			}
		};

}
