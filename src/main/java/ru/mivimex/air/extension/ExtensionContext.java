/*
 * Bridges native code and ActionScript for one extension context. Subclasses register public
 * methods by name through addFunction before getFunctions hands the map to the runtime, and each
 * method is wrapped in an ExtensionFunction that converts arguments with parseFREObject and
 * results with makeFREObject. dispatch stores any payload in a per-context buffer under a random
 * id and sends only that id; ActionScript fetches and removes the payload through
 * pandaGetASBuffer. A per-thread helper, set only during a bridged call, decides whether traces
 * and errors go through the helper or as events.
 */
package ru.mivimex.air.extension;

import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRENoSuchNameException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREReadOnlyException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.mivimex.air.Air;
import ru.mivimex.air.util.Hash;

/**
 * Контекст расширения FRE
 */
public class ExtensionContext extends FREContext {
	/**
	 * Helper objects keyed by native thread id, so each thread sees only the helper set for its
	 * own current call, or null.
	 */
	private static SparseArray<FREObject> _FREHelpers = new SparseArray<FREObject> ();
	
	private static String RESPONSE = "response";
	private static String TRACE = "trace";
	private static String EXCEPTION = "exception";

	public static synchronized FREObject getFREHelper () {
		final int tid = android.os.Process.myTid ();
		return _FREHelpers.get (tid);
	}
	public static synchronized void setFREHelper (FREObject helper) {
		final int tid = android.os.Process.myTid ();
		_FREHelpers.put (tid, helper);
	}

	/**
	 * Буфер данных, передаваемых в ActionScript по идентификатору
	 */
	private Hash<Integer, Object> asdata = new Hash<Integer, Object> ();
	/**
	 * Набор функций моста между native и Air
	 */
	private Map<String, FREFunction> functions = new HashMap<String, FREFunction> ();
	/**
	 * Карта методов, заявленных в расширении, для поиска при регистрации функций
	 */
	private HashMap<String, Method> declaredMethods = null;

	/**
	 * Extracts the element type from a class name such as Vector.<int>, giving group 1 = int; it
	 * is reset with each new name before use.
	 */
	private Matcher parseFREVectorM = Pattern.compile ("Vector\\.\\<([^>]+)\\>").matcher ("");
	
	/**
	 * Bit flag for addFunction: the method then receives the raw argument array, helper included,
	 * as its single parameter instead of parsed values.
	 */
	public static int FLAG_NATIVE_ARGS = 1;
	
	protected void addFunction (String name) {
		this.addFunction (name, name, 0);
	}
	
	protected void addFunction (String name, int flags) {
		this.addFunction (name, name, flags);
	}
	
	protected void addFunction (String name, String internalName) {
		this.addFunction (name, internalName, 0);
	}
	
	/**
	 * Builds the name-to-method index once from getMethods, so only public methods, inherited ones
	 * included, are found; overloads share one name and only one of them survives in the index.
	 */
	protected void addFunction (String name, String internalName, int flags) {
		if (this.declaredMethods == null) {
			this.declaredMethods = new HashMap<String, Method> ();
			final Method methods[] = this.getClass ().getMethods ();
			for (int i = 0; i < methods.length; i++) {
				final Method method = methods[i];
				this.declaredMethods.put (method.getName (), method);		
			}
		}
		// Lookup is by internalName while the map key is name, so ActionScript can call a method
		// under a different name.
		final Method method = this.declaredMethods.get (internalName);

		// An unknown name is logged and skipped rather than thrown, leaving that function
		// unregistered.
		if (method == null) {
			Air.logE ("ExtensionContext.addFunction", "No such function: " + internalName + " (ignored)");
		} else {
			this.functions.put (name, new ExtensionFunction (method, flags));
		}
	}
	
	protected void addFunctions (String... functionNames) {
		for (String n : functionNames) {
			this.addFunction (n);
		}
	}
	
	/** Диспетчеризация события в ActionScript
	 * @param type Тип события
	 */
	public void dispatch (String type) {
		this.dispatch (type, null);
	}
	
	/** Диспетчеризация события в ActionScript
	 * @param type Тип события
	 * @param data Данные ActionScript
	 */
	public void dispatch (String type, Object data) {
		// The status code is refused: exception sends an error event when no helper is set and
		// then throws, so the return below is not reached.
		if (type.equals ("status")) {
			this.exception ("ExtensionContext.dispatch: you cannot dispatch events with code='status'");
			return;
		}
		// Without data the event level is empty; with data it is the buffer id, such as "17",
		// which ActionScript passes back to getASBuffer.
		String level = "";
		if (data != null) {
			final Integer bufId = this.asdata.putWithRandomKey (data);
			level = Integer.toString (bufId);
		}
		// Allows up to six attempts (counter 0 through 5), each failure followed by a 100 ms
		// sleep. A dispatch that keeps failing therefore blocks the caller for about 600 ms before
		// the event is dropped. Each call counts its own attempts, so threads dispatching at once
		// do not share one count.
		int dispatchTryCounter = 0;
		while (dispatchTryCounter <= 5){	//повторять отправку события, пока возникает исключение
			try {
				this.dispatchStatusEventAsync (type, level);
				break; //успех
			} catch (Exception e){
				++dispatchTryCounter;
				Log.w("ExtensionContext.dispatchStatusEventAsync ", "dispatch "+ type + " retry after error\n" + e.getMessage());
				SystemClock.sleep(100);  
			}
		}
		if (dispatchTryCounter > 5){
			Log.e("ExtensionContext.dispatchStatusEventAsync ", "dispatchTryCounter is MAXIMUM, event " + type);
		}
	}
	
	@Override
	public void dispose () {
		// Replaces the buffer, dropping any payloads ActionScript has not fetched yet.
		this.asdata = new Hash<Integer, Object> ();
	}
	
	/**
	 * Возбуждение и отправка исключения
	 * @param message Текст исключения
	 */
	public void exception (String message) {
		// With no helper on this thread, that is outside a bridged call, the message also goes to
		// ActionScript as an exception event; inside a call ExtensionFunction catches the throw
		// and reports it.
		if (ExtensionContext.getFREHelper () == null) {
			this.dispatch (ExtensionContext.EXCEPTION, message);
		}
		throw new ExtensionException (message);
	}
	
	/**
	 * Возбуждение и отправка исключения
	 * @param e Исключение
	 */
	public void exception (Throwable e) {
		if (ExtensionContext.getFREHelper () == null) {
			this.dispatch (ExtensionContext.EXCEPTION, Air.getExceptionStackTrace(e));
		}
		throw new ExtensionException (e);
	}

	/**
	 * Получить и удалить элемент из буфера AS
	 * @param s Строковой индекс
	 * @return Элемент данных
	 */
	public Object getASBuffer (String s) {
		// Throws NumberFormatException for a non-numeric id; the entry is removed after reading,
		// so each id can be fetched once.
		int id = Integer.valueOf (s);
		Object result = this.asdata.get (id);
		this.asdata.remove (Integer.valueOf (id));
		return result;
	}

	@Override
	public Map<String, FREFunction> getFunctions () {
		// The first context to get here sets the shared Air activity; later calls return early
		// inside Air.initialize.
		Air.initialize (this.getActivity ());

		// Registered for every context, so ActionScript can fetch dispatched payloads.
		this.addFunction ("pandaGetASBuffer", "getASBuffer");
		final Map<String, FREFunction> result = this.functions;
		// Ownership passes to the runtime and functions is null afterwards, so all addFunction
		// calls must come before this.
		this.functions = null;
		this.declaredMethods = null;
		return result;
	}

	/**
	 * Перевод данных в объект FRE 
	 * @param object Объект данных
	 * @return Объект FRE
	 */
	public FREObject makeFREObject (Object object) {
		if (object == null) {
			return null;
		}
		try {
			if (object instanceof Boolean) {
				return FREObject.newObject (((Boolean)object).booleanValue ());
			}
			if (object instanceof Integer) {
				return FREObject.newObject (((Integer)object).intValue ());
			}
			// Long becomes a string, not a number: 12345678901L arrives as "12345678901".
			if (object instanceof Long) {
				return FREObject.newObject (((Long)object).toString ());
			}
			if (object instanceof Double) {
				return FREObject.newObject (((Double)object).doubleValue ());
			}
			// Float is widened to double, since only the int, double, boolean and String
			// constructors are used.
			if (object instanceof Float) {
				return FREObject.newObject (((Float)object).doubleValue ());
			}
			if (object instanceof String) {
				return FREObject.newObject ((String)object);
			}
			// Keys are cast to String, so other key types fail with ClassCastException, which the
			// catches below do not cover; values convert recursively.
			if (object instanceof java.util.Map<?,?>) {
				FREObject repl = FREObject.newObject ("Object", null);
				Map<?,?> mapobj = (Map<?,?>)object;
				Set<?> set = mapobj.keySet ();
				java.util.Iterator<?> iterator = set.iterator ();
				while (iterator.hasNext ()) {
					String key = (String)iterator.next ();
					repl.setProperty (key, this.makeFREObject (mapobj.get (key)));
				}
				return repl;
			}
			if (object instanceof java.util.List) {
				FREArray repl = FREArray.newArray (0);
				final List<?> that = (List<?>)object;
				for (int i = 0; i < that.size (); i++) {
					final FREObject elObj = this.makeFREObject (that.get (i));
					repl.setObjectAt (i, elObj);
				}
				return repl;
			}
			if (object instanceof Object[]) {
				FREArray repl = FREArray.newArray (0);
				final Object[] that = (Object[])object; 
				for (int i = 0; i < that.length; i++) {
					repl.setObjectAt (i, this.makeFREObject (that[i]));
				}
				return repl;
			}
			// Any other type, such as a Set or a Character, throws through exception.
			this.exception ("unsupported value, classname = " + object.getClass ().getName ());
			
		} catch (FREWrongThreadException e) {
		    this.exception (e);
		} catch (FREInvalidObjectException e) {
		    this.exception (e);
		} catch (FRETypeMismatchException e) {
		    this.exception (e);
		} catch (FREASErrorException e) {
		    this.exception (e);
		} catch (FRENoSuchNameException e) {
		    this.exception (e);
		} catch (FREReadOnlyException e) {
		    this.exception (e);
		} catch (java.lang.IllegalStateException e) {
		    this.exception (e);
		} catch (IllegalArgumentException e) {
			this.exception (e);
		}
		// Reached only if exception returns, but both overloads end by throwing.
		return null;
	}
	
	/**
	 * Разбор объекта FRE
	 * @param obj Объект FRE
	 * @param helper Помощник FRE (содержит нативные методы)
	 * @return Разобранный объект FRE
	 */
	public Object parseFREObject (FREObject obj, FREObject helper) {
		// helper must be non-null: every non-null obj first asks it, through _nativeGetClassName,
		// for its ActionScript class name.
		if (obj == null) {
			return null;
		}
		try {
			final String clsname = helper.callMethod ("_nativeGetClassName", new FREObject[] { obj }).getAsString ();
			if (obj instanceof FREArray) {
				final FREArray lst = (FREArray)obj;
				final int len = (int)lst.getLength ();
				// The shared matcher is reset here, and group 1 is read before any recursive call
				// resets it again.
				parseFREVectorM.reset (clsname);

				// Typed vectors of int, Number, String or Boolean become primitive or String
				// arrays, so Vector.<Number> gives double[]; any other element type, or a plain
				// Array, falls through to an Object[] of recursively parsed elements.
				if (parseFREVectorM.find ()) {
					final String type = parseFREVectorM.group (1);
					if (type.equals ("int")) {
						int[] r = new int[len];
						for (int i = 0; i < len; i++) {
							r[i] = lst.getObjectAt (i).getAsInt ();
						}
						return r;
					}
					if (type.equals ("Number")) {
						double[] r = new double[len];
						for (int i = 0; i < len; i++) {
							r[i] = lst.getObjectAt (i).getAsDouble ();
						}
						return r;
					}
					if (type.equals ("String")) {
						String[] r = new String[len];
						for (int i = 0; i < len; i++) {
							r[i] = lst.getObjectAt (i).getAsString ();
						}
						return r;
					}
					if (type.equals ("Boolean")) {
						boolean[] r = new boolean[len];
						for (int i = 0; i < len; i++) {
							r[i] = lst.getObjectAt (i).getAsBool ();
						}
						return r;
					}
				}
				
				Object[] r = new Object[len];
				for (int i = 0; i < len; i++) {					
					r[i] = this.parseFREObject (lst.getObjectAt (i), helper);
				}
				return r;
			}
			if (clsname == null) {
				return null;
			} else if (clsname.equals ("int")) {
				return obj.getAsInt ();
			} else if (clsname.equals ("Number")) {
				return obj.getAsDouble ();
			} else  if (clsname.equals ("String")) {
				return obj.getAsString ();
			} else  if (clsname.equals ("Boolean")) {
				return obj.getAsBool ();
			} else  if (clsname.equals ("null")) {
				return null;
			}
			// Any other class is read as a plain object: the helper's _nativeGetProperties lists
			// property names, and each value is parsed recursively into a HashMap.
			final Map<String, Object> res = new HashMap<String, Object> ();
			final FREObject props = helper.callMethod ("_nativeGetProperties", new FREObject[] { obj });
			final int len = (int)((FREArray)props).getLength ();
			for (int i = 0; i < len; i++) {
				final FREObject item = ((FREArray)props).getObjectAt (i);
				final String tag = item.getAsString ();
				final Object pobj = this.parseFREObject (obj.getProperty (tag), helper);
				res.put (tag, pobj);
			}
			return res;
		} catch (FREInvalidObjectException e) {
			this.exception (e);
		} catch (FREWrongThreadException e) {
			this.exception (e);
		} catch (FRETypeMismatchException e) {
			this.exception (e);
		} catch (FREASErrorException e) {
			this.exception (e);
		} catch (FRENoSuchNameException e) {
			this.exception (e);
		} catch (IllegalArgumentException e) {
			this.exception (e);
		} catch (java.lang.IllegalStateException e) {
			this.exception (e);
		}
		return null;
	}
	
	/**
	 * Ответ на событие
	 * @param id Идентификатор события (кода)
	 * @param data Данные ответа
	 */
	public void response (int id, Object data) {
		// ActionScript gets this map through the buffer as an object with response and callbackID,
		// matching the reply to the call that issued id.
		Map<String, Object> result = new HashMap<String, Object> ();
		result.put ("response", data);
		result.put ("callbackID", id);
		this.dispatch (ExtensionContext.RESPONSE, result);
	}
	
	/**
	 * Трассировка
	 * @param message Сообщение
	 */
	public void trace (String message) {
		// Inside a bridged call the helper traces directly, and a failure there is rethrown
		// through exception.
		final FREObject helper = ExtensionContext.getFREHelper ();
		if (helper != null) {
			try {
				helper.callMethod ("_nativeTrace", new FREObject[] { FREObject.newObject (message) });
			} catch (Exception e) {
				this.exception (e);
			}
		} else {
			//--- Если helper не готов, то отправляем сообщение событием в AS
			this.dispatch (ExtensionContext.TRACE, message);
		}
	}
}
