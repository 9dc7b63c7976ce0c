/*
 * Creates FRE contexts for the AIR runtime by type name. createContext asks extensionClass for a
 * class, then instantiates it reflectively; subclasses extend the lookup by checking their own
 * names first and delegating here. Unknown names end in a RuntimeException from the base lookup.
 * dispose only logs, and initialize does nothing.
 */
package ru.mivimex.air.extension;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

import ru.mivimex.air.Air;
import ru.mivimex.air.extension.alert.AlertContext;
import ru.mivimex.air.extension.exceptions.ExceptionsContext;
import ru.mivimex.air.extension.facebook.FacebookContext;
import ru.mivimex.air.extension.firebase.FirebaseAnalyticsContext;
import ru.mivimex.air.extension.fyber.FyberContext;
import ru.mivimex.air.extension.helpshift.HelpshiftAirContext;
import ru.mivimex.air.extension.main.EditTextContext;
import ru.mivimex.air.extension.norifications.NotificationExtension;
import ru.mivimex.air.extension.odnoklassniki.OdnoklassnikiContext;
import ru.mivimex.air.extension.vkontakte.VkontakteContext;
import ru.mivimex.air.extension.webdialog.WebDialogContext;

/**
 * Базовое расширение AIR Android
 */
public class ExtensionBase implements FREExtension {
	private static final String TAG = "ExtensionBase";

    @Override
    public FREContext createContext (String type) {
		Air.logD ("Extension.createContext", "creating context for module '" + type + "'");
		FREContext context = null;
		// Called outside the try, so the RuntimeException the base lookup throws for an unknown
		// name reaches the caller instead of being logged here.
		Class<? extends FREContext> typeObj = extensionClass(type);
		if (typeObj!=null) {
			try {
				// Needs an accessible no-argument constructor; any failure is logged and null is
				// returned as the context.
				context = typeObj.newInstance();
			} catch (Exception e) {
				Air.logException(e);
			}
		} else {
			// Reached only when an override returns null instead of delegating.
			Air.logWTF("Extension.createContext", "context type not found: " + type);
		}		
		return context;
	}
	
	@Override
	public void dispose() {
		Log.d("[Extension]", "dispose() on " + getClass().getName());
	}

    @Override
	public void initialize() {}
	
	/**
	 * Создание класса контекста для расширения
	 * @param type Имя типа (класса) контекста
	 * @return Класс контекста
	 */
	protected Class<? extends FREContext> extensionClass (String type) {
		Log.d(TAG, "create type " + type);
		// Matches are exact and case-sensitive; a null type throws NullPointerException at the
		// first equals.
		if (type.equals("FacebookSDK")) return FacebookContext.class;
		else if (type.equals("VkontakteSDK")) return VkontakteContext.class;
		else if (type.equals("WebDialog")) return WebDialogContext.class;
		else if (type.equals("Notification")) return NotificationExtension.class;
		else if (type.equals("EditText")) return EditTextContext.class;
		else if (type.equals("OdnoklassnikiSDK")) return OdnoklassnikiContext.class;
		else if (type.equals("Helpshift")) return HelpshiftAirContext.class;
		else if (type.equals("Fyber")) return FyberContext.class;
		else if (type.equals ("Exceptions")) return ExceptionsContext.class;
		else if (type.equals ("NativeAlert")) return AlertContext.class;
		else if (type.equals("FirebaseAnalytics")) return FirebaseAnalyticsContext.class;
		else throw new RuntimeException("No type");
	}
}
