/*
 * Bridges ActionScript calls to the Helpshift Core and Support APIs. The constructor registers the
 * callable function names and publishes the new context in the static instance field. init
 * installs the SDK and registers any saved FCM token, and the show methods open FAQ or
 * conversation screens. Optional config maps from ActionScript pass through createHelpshiftConfig,
 * which rewrites their keys and values into the form Support takes.
 */
package ru.mivimex.air.extension.helpshift;

import android.util.Log;

import com.helpshift.Core;
import com.helpshift.applifecycle.HSAppLifeCycleController;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.helpshift.util.HelpshiftContext;

import java.util.HashMap;

import ru.mivimex.air.extension.ExtensionContext;

public class HelpshiftAirContext extends ExtensionContext {

    /**
     * Integer codes ActionScript sends as enableContactUs; createHelpshiftConfig turns them into
     * Support.EnableContactUs values.
     */
    private static Integer ENABLE_CONTACT_US_ALWAYS = 1;
    private static Integer ENABLE_CONTACT_US_NEVER = 2;
    private static Integer ENABLE_CONTACT_US_AFTER_VIEWING_FAQS = 3;

    /**
     * Set by the constructor to the most recently built context, so HSDeepLinkActivity can open
     * screens without its own reference; null until a context is built.
     */
    public static HelpshiftAirContext instance = null;
    public HelpshiftAirContext() {
        // Each name matches a public method of this class.
        addFunctions(
                "init",
                "login",
                "registerDeviceToken",
                "logout",
                "getNotificationCount",
                "showFAQs",
                "showFAQSection",
                "showSingleFAQ",
                "showConversation",
                "leaveBreadCrumb",
                "clearBreadCrumbs",
                "forcePoll"
        );
        HelpshiftAirContext.instance = this;
    }

    @SuppressWarnings("unchecked")
    private HashMap createHelpshiftConfig(HashMap config) {
        if (config == null)
            return null;

        if (config.containsKey("enableContactUs")) {
            Integer contactUs = (Integer)config.get("enableContactUs");
            if (contactUs == ENABLE_CONTACT_US_AFTER_VIEWING_FAQS)
                config.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
            else if (contactUs == ENABLE_CONTACT_US_NEVER)
                config.put("enableContactUs", Support.EnableContactUs.NEVER);
            else
                config.put("enableContactUs", Support.EnableContactUs.ALWAYS);
        }

        if (config.containsKey("metadata")) {
            HashMap metaData = (HashMap) config.get("metadata");
            if (metaData.containsKey("tags")) {
                metaData.put("hs-tags", metaData.get("tags"));
                metaData.remove("tags");
            }

            config.put("hs-custom-metadata", metaData);
            config.remove("metadata");
        }
        return config;
    }

    @SuppressWarnings("unused")
    public void clearBreadCrumbs() {
        Support.clearBreadCrumbs();
    }

    @SuppressWarnings("unused")
    public void forcePoll() {
        Log.d("HelpshiftAirContext", "Force Start Poller");
        HSAppLifeCycleController.getInstance().onAppForeground(getActivity().getApplicationContext());
        HelpshiftContext.getCoreApi().getConversationInboxPoller().startChatPoller();
    }

    @SuppressWarnings("unused")
    public Integer getNotificationCount() {
        // Count of unread Helpshift notifications as Support reports it, passed straight back to
        // the caller.
        return Support.getNotificationCount();
    }

    /**
     * Core.init registers the Support provider before Core.install runs. enableInAppNotification
     * and enableLogging are always forced on, overriding caller values, and a null config becomes
     * an empty map. An install failure is raised to ActionScript, and the token and foreground
     * steps below are skipped.
     */
    @SuppressWarnings("unused")
    public void init(String apiKey, String domain, String appId, HashMap config) {
        Core.init(Support.getInstance());

        if (config == null) {
            config = new HashMap();
        }

        config.put("enableInAppNotification", true);
        config.put("enableLogging", true);

        try {
            Core.install(getActivity().getApplication(), apiKey, domain, appId, config);
        } catch (InstallException exception) {
            exception.printStackTrace();
            exception(exception);
        }

        // A token saved earlier by FCMUtil.saveToken is registered here; with none saved, no token
        // is registered until registerDeviceToken is called.
        String fcmToken = FCMUtil.getFcmToken(getActivity().getApplicationContext());
        if(fcmToken != null) {
            registerDeviceToken(fcmToken);
        }
        HSAppLifeCycleController.getInstance().onAppForeground(getActivity().getApplicationContext());
    }

    @SuppressWarnings("unused")
    public void leaveBreadCrumb(String breadCrumb) {
        Support.leaveBreadCrumb(breadCrumb);
    }

    @SuppressWarnings("unused")
    public void login(String userId, String email, String name) {
        // Core.login takes the name before the email, so the arguments are passed in a different
        // order than this method receives them.
        Core.login(userId, name, email);
    }

    @SuppressWarnings("unused")
    public void logout(Boolean clearBreadCrumbs) {
        if (clearBreadCrumbs) {
            Support.clearBreadCrumbs();
        }
        Core.logout();
    }

    @SuppressWarnings("unused")
    public void registerDeviceToken(String deviceToken) {
        Log.d("HelpshiftAirContext", "registerDeviceToken: " + deviceToken);
        Core.registerDeviceToken(getActivity().getApplicationContext(), deviceToken);
    }

    @SuppressWarnings("unused")
    public void showConversation(HashMap config) {
        Log.d("HelpshiftAirContext", "showConversation");
        // With no config the Support overload without options is used; otherwise the map goes
        // through createHelpshiftConfig, which also changes the caller's map. showFAQSection,
        // showFAQs and showSingleFAQ follow the same rule.
        if (config != null) {
            Support.showConversation(getActivity(), createHelpshiftConfig(config));
        } else {
            Support.showConversation(getActivity());
        }
    }

    @SuppressWarnings("unused")
    public void showFAQSection(String publishId, HashMap config) {
        if (config != null) {
            Support.showFAQSection(getActivity(), publishId, createHelpshiftConfig(config));
        } else {
            Support.showFAQSection(getActivity(), publishId);
        }
    }

    @SuppressWarnings("unused")
    public void showFAQs(HashMap config) {
        Log.d("HelpshiftAirContext", "showFAQs");
        if (config != null) {
            Support.showFAQs(getActivity(), createHelpshiftConfig(config));
        } else {
            Support.showFAQs(getActivity());
        }
    }

    @SuppressWarnings("unused")
    public void showSingleFAQ(String faqId, HashMap config) {
        if (config != null) {
            Support.showSingleFAQ(getActivity(), faqId, createHelpshiftConfig(config));
        } else {
            Support.showSingleFAQ(getActivity(), faqId);
        }
    }
}
