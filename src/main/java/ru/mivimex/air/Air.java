package ru.mivimex.air;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.adobe.fre.FREObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Air {
	/**
	 * Тэг приложения перед каждым сообщением
	 */
	private static String LOG_TAG = "[Panda] ";
	/**
	 * Флаг инициализации
	 */
	private static Boolean initialized = false;
	/**
	 * Activity приложения
	 */
	public static Activity airActivity;
	/**
	 * Основные настройки приложения
	 */
	public static SharedPreferences mainPrefs;
	/**
	 * Завершение приложения
	 */
	public static void appExit () {
		// Ends the whole process with status 0, not only the activity.
		System.exit (0);
	}

	/**
	 * Получить boolean из FRE
	 * @param obj Объект FRE
	 * @return Логический параметр
	 */
	public static Boolean freGetBool (FREObject obj) {
		// Returns null instead of throwing when the read fails, so a caller that unboxes the
		// result must check it first.
		try {
			return obj.getAsBool ();
		} catch (Exception e) {
			Air.logException (e);
			return null;
		}
	}
	/**
	 * Получить целочисленное значение
	 * @param obj Объект FRE
	 * @return Целочисленное значение
	 */
	public static Integer freGetInt (FREObject obj) {
		// Same null-on-failure rule as freGetBool.
		try {
			return obj.getAsInt ();
		} catch (Exception e) {
			Air.logException (e);
			return null;
		}
	}
	/**
	 * Получить свойство FRE
	 * @param obj Объект FRE
	 * @param name Имя свойства
	 * @return Свойство
	 */
	public static FREObject freGetProperty (FREObject obj, String name) {
		try {
			return obj.getProperty (name);
		} catch (Exception e) {
			Air.logException (e);
			return null;
		}
	}
	/**
	 * Получить строку из FRE
	 * @param obj Объект FRE
	 * @return Строковые данные
	 */
	public static String freGetString (FREObject obj) {
		try {
			return obj.getAsString ();
		} catch (Exception e) {
			Air.logException (e);
			return null;
		}
	}
	/**
	 * Сбор трассировки стека
	 * @param e Исключение
	 * @return Стек ошибки в виде строки
	 */
	public static String getExceptionStackTrace(Throwable e) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		e.printStackTrace(printWriter);
		return writer.toString();
	}
	/**
	 * Получить название пакета приложения
	 */
	public static String getPackageName () {
		// Null until initialize has run.
		if (null == Air.airActivity) {
			Air.logE ("", "getPackageName: static airActivity not initialized");
			return null;
		}
		return Air.airActivity.getApplicationContext ().getPackageName ();
	}
	/**
	 * Получить подпись приложения
	 * @param appID Идентификатор пакета приложения
	 * @return Подпись приложения
	 */
	public static String getPackageSignature (String appID) {
		if (null == Air.airActivity) {
			Air.logE ("", "getPackageSignature: static airActivity not initialized, return null");
			return null;
		}
		if (null == appID) {
			Air.logE ("", "getPackageSignature: $appID is null, return null");
			return null;
		}
		try {
			final PackageManager packageManager = Air.airActivity.getPackageManager ();
			PackageInfo packageInfo = packageManager.getPackageInfo (appID, PackageManager.GET_SIGNATURES);
			String out = null;
			// With several signatures, only the digest of the last one is returned; an empty array
			// gives null.
			for (Signature signature : packageInfo.signatures) {
				// "SHA" is SHA-1; under Base64.DEFAULT the encoded digest ends with a newline.
				MessageDigest md = MessageDigest.getInstance ("SHA");
				md.update (signature.toByteArray ());
				out = Base64.encodeToString (md.digest (), Base64.DEFAULT);
			}
			return out;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
	/**
	 * Получить настройки приложения
	 * @param name Имя настройки
	 * @return Настройки по имени
	 * @see Air#getSharedPreferences(String, int) getSharedPreferences(name, Context.MODE_PRIVATE)
	 */
	public static SharedPreferences getSharedPreferences (String name) {
		return Air.getSharedPreferences (name, Context.MODE_PRIVATE);
	}
	public static SharedPreferences getSharedPreferences (String name, int mode) {
		// Needs initialize to have set airActivity first; otherwise this throws
		// NullPointerException.
		return Air.airActivity.getSharedPreferences (name, mode);
	}
	/**
	 * Инициализация
	 * @param theAirActivity Активность Air
	 */
	public static void initialize (Activity theAirActivity) {		
		// Only the first Activity passed in is kept; later calls, even with another Activity,
		// change nothing.
		if (initialized == true) return;
		initialized = true;
		airActivity = theAirActivity;		
		// Must follow the assignment above, because getSharedPreferences reads airActivity.
		Air.mainPrefs = Air.getSharedPreferences ("pandaMain");
	}
	/**
	 * Вывод отладочной информации
	 * @param tag Тэг
	 * @param msg Сообщение
	 * @return Количество записанных байт
	 */
	public static int logD (String tag, String msg)	{
		// Every tag gets the "[Panda] " prefix, so an empty tag logs as the prefix alone.
		return Log.d (Air.LOG_TAG + tag, msg);
	}
	/**
	 * Вывод ошибки
	 * @param tag Тэг
	 * @param msg Сообщение
	 * @return Количество записанных байт
	 */
	public static int logE (String tag, String msg)	{
		return Log.e (Air.LOG_TAG + tag, msg);
	}
	/**
	 * Вывод трассировки исключения
	 * @param e Исключение
	 */
	public static void logException (Throwable e) {
		Air.logE ("", Air.getExceptionStackTrace (e));
	}
	/**
	 * Вывод информации
	 * @param tag Тэг
	 * @param msg Сообщение
	 * @return Количество записанных байт
	 */
	public static int logI (String tag, String msg)	{
		return Log.i (Air.LOG_TAG + tag, msg);
	}
	/**
	 * Вывод подписи приложения
	 */
	public static void logPackageSignature () {
		// Falls back to "(n/a)" when the activity is unset or the package is not found.
		String sig = Air.getPackageSignature (Air.getPackageName ());
		if (null == sig) {
			sig = "(n/a)";
		}
		Air.logI ("PackageSignature", sig);
	}
	/**
	 * Вывод служебных сообщений
	 * @param tag Тэг
	 * @param msg Сообщение
	 * @return Количество записанных байт
	 */
	public static int logV (String tag, String msg) {
		return Log.v (Air.LOG_TAG + tag, msg);
	}
	/**
	 * Вывод предупреждения
	 * @param tag Тэг
	 * @param msg Сообщение
	 * @return Количество записанных байт
	 */
	public static int logW (String tag, String msg) {
		return Log.w (Air.LOG_TAG + tag, msg);
	}
	/**
	 * Вывод недостижимости
	 * @param tag Тэг
	 * @param msg Сообщение
	 * @return Количество записанных байт
	 */
	public static int logWTF (String tag, String msg) {
		return Log.wtf (Air.LOG_TAG + tag, msg);
	}
}
