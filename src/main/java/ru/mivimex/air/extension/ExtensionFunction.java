/*
 * Wraps one context method so the AIR runtime can call it. call binds the trailing helper argument
 * to the current thread, converts the arguments, invokes the method reflectively and converts its
 * result. On failure it logs, stores the stack trace as the context's ActionScript data and
 * returns null; success clears that data.
 */
package ru.mivimex.air.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import ru.mivimex.air.Air;

/**
 * Способ оформления вызова функции расширения
 */
public class ExtensionFunction implements FREFunction {
	private Method method;
	private int flags;
	
	public ExtensionFunction (Method method, int flags) {
		this.method = method;
		this.flags = flags;
	}
	
	private void fillException	(ExtensionContext context, Throwable exception)	{
		try	{
			context.setActionScriptData (FREObject.newObject (Air.getExceptionStackTrace(exception)));
		} catch (Exception e) {
			Air.logException (e);
		}
	}
	
	/**
	 * Reports the wrapped cause when there is one, so the trace shows the original error rather
	 * than the wrapper.
	 */
	private void fillException	(ExtensionContext context, ExtensionException e) {
		final Throwable cause = e.getCause();
		fillException(context, (cause != null) ? cause : e);
	}
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		final ExtensionContext context = (ExtensionContext)freContext;
		FREObject result = null;
		// The last argument is taken as the helper, so at least one argument is needed; an empty
		// array throws before the try.
		final FREObject caller = args[args.length-1];
		ExtensionContext.setFREHelper(caller);
		try {
			Object[] parsed_args;
			if ((this.flags & ExtensionContext.FLAG_NATIVE_ARGS)!=0) {
				// The raw array, helper included, is passed as the sole argument, so the method
				// must take FREObject[].
				parsed_args = new Object[] { args };
			} else {
				parsed_args = new Object[args.length - 1];
				for (int i = 0; i < args.length - 1; i++) {
					parsed_args[i] = context.parseFREObject (args[i], caller);
				}
			}
			result = context.makeFREObject (this.method.invoke (context, parsed_args));
			context.setActionScriptData (null);
		} catch (ExtensionException e) {
			Air.logException (e);
			this.fillException (context, e);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException ();
			if (t==null) {
				t = e;
			}
			Air.logException (t);
			this.fillException (context, t);
		} catch (Exception e) {
			Air.logException (e);
			this.fillException (context, e);
		}
		ExtensionContext.setFREHelper (null);
		return result;
	}	
}
