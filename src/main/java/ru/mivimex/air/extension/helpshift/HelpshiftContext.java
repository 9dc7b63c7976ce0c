/*
 * Bridges calls from ActionScript to the Helpshift Android SDK: the constructor registers exported
 * function names, and each public method forwards its arguments to Core or Support. init installs
 * the SDK against the hosting activity's application, and any InstallException is passed to
 * exception. The four show methods run a non-null config map through createHelpshiftConfig, which
 * rewrites caller-side keys and codes into the forms Support takes. A null config selects the SDK
 * overload without options.
 */
package ru.mivimex.air.extension.helpshift;

import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.HashMap;

import ru.mivimex.air.extension.ExtensionContext;

public class HelpshiftContext extends ExtensionContext {

    /**
     * Numeric codes the caller sends under "enableContactUs"; createHelpshiftConfig turns them
     * into Support.EnableContactUs values.
     */
    private static Integer ENABLE_CONTACT_US_ALWAYS = 1;
    private static Integer ENABLE_CONTACT_US_NEVER  = 2;
    private static Integer ENABLE_CONTACT_US_AFTER_VIEWING_FAQS = 3;

    public HelpshiftContext(){
        super();
        // Names are grouped by the parameters their method takes, and each name matches a public
        // method of this class.
        addFunctions(
            /* Functions without parameters */
            "getNotificationCount",
            /* Parameters: String apiKey, String domainName, String appId, HashMap config */
            "init",
            /* Parameters: String userId, String userName, String userEmail */
            "login",
            /* Functions with parameter Boolean */
            "logout",
            /* Functions with parameter String userID */
            "setUserIdentifier",
            /* Functions with parameters String userName, String userEmail */
            "setNameAndEmail",
            /* Functions with parameter HashMap config */
            "showFAQs", "showConversation",
            /* Functions with parameters String sectionID, HashMap config */
            "showFAQSection",
            /* Functions with parameters String questionID, HashMap config */
            "showSingleFAQ",
            /* Parameters: String breadCrumb */
            "leaveBreadCrumb",
            "clearBreadCrumbs"

        );
    }

    /**
     * Edits the given map in place and returns that same map, so the caller's map is changed too.
     * Example: {enableContactUs: 2, metadata: {tags: T}} becomes {enableContactUs: NEVER,
     * hs-custom-metadata: {hs-tags: T}}.
     */
    private HashMap createHelpshiftConfig(HashMap config){
        if(config == null){
            config = null;
        } else {
            if (config.containsKey("enableContactUs")) {
                // The cast requires an Integer value under this key.
                Integer contactUsMode = (Integer) config.get("enableContactUs");
                // Only 3 and 2 get their own modes; 1, any other number and a null value all fall
                // through to ALWAYS.
                if (contactUsMode == ENABLE_CONTACT_US_AFTER_VIEWING_FAQS) {
                    config.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
                } else if (contactUsMode == ENABLE_CONTACT_US_NEVER) {
                    config.put("enableContactUs", Support.EnableContactUs.NEVER);
                } else {
                    config.put("enableContactUs", Support.EnableContactUs.ALWAYS);
                }
            }
            if (config.containsKey("metadata")) {
                HashMap metadata = (HashMap) config.get("metadata");

                // Only "tags" is renamed, to "hs-tags"; other metadata entries pass through
                // unchanged.
                if (metadata.containsKey("tags")) {
                    metadata.put("hs-tags", metadata.get("tags"));
                    metadata.remove("tags");
                }
                // The metadata map is moved under "hs-custom-metadata" and the "metadata" key is
                // dropped, so only the renamed key remains.
                config.put("hs-custom-metadata", metadata);
                config.remove("metadata");
            }

        }
        return config;
    }

    public void clearBreadCrumbs(){
        Support.clearBreadCrumbs();
    }

    /**
     * Returns the count straight from Support, with no caching here.
     */
    public Integer getNotificationCount(){
        return Support.getNotificationCount();
    }

    /**
     * Core.init registers the All provider before install runs. A null config selects the install
     * overload that takes no options. An install failure is raised to ActionScript.
     */
    public void init(String apiKey, String domain, String appId, HashMap config){
        try {
            Core.init(All.getInstance());
            if (config == null) {
                Core.install(getActivity().getApplication(), apiKey, domain, appId);
            } else {
                Core.install(getActivity().getApplication(), apiKey, domain, appId, config);
            }
        } catch (InstallException e) {
            exception(e);
        }
    }

    public void leaveBreadCrumb(String str){
        Support.leaveBreadCrumb(str);
    }

    public void login(String userId, String name, String email){
        Core.login(userId, name, email);
    }

    public void logout(Boolean flag){
        // True clears breadcrumbs before logout; false keeps them.
        if(flag){
            Support.clearBreadCrumbs();
        }
        Core.logout();
    }

    public void setNameAndEmail(String name, String email){
        Core.setNameAndEmail(name, email);
    }

    public void setUserIdentifier(String userId){
        Support.setUserIdentifier(userId);
    }

    /**
     * With a config, it is converted first; with null, the options-free overload is used, as in
     * the other show methods.
     */
    public void showConversation(HashMap config){
        if(config != null){
            Support.showConversation(getActivity(), createHelpshiftConfig(config));
        } else {
            Support.showConversation(getActivity());
        }
    }

    public void showFAQSection(String sectionId, HashMap config){
        if(config != null){
            // The section id is passed through unchanged; only the config is converted.
            Support.showFAQSection(getActivity(), sectionId, createHelpshiftConfig(config));
        } else {
            Support.showFAQSection(getActivity(), sectionId);
        }
    }

    public void showFAQs(HashMap config){
        if(config != null){
            Support.showFAQs(getActivity(), createHelpshiftConfig(config));
        } else {
            Support.showFAQs(getActivity());
        }
    }

    public void showSingleFAQ(String questionsId, HashMap config){
        if(config != null){
            // The question id is passed through unchanged, and a null config takes the overload
            // without options.
            Support.showSingleFAQ(getActivity(), questionsId, createHelpshiftConfig(config));
        } else {
            Support.showSingleFAQ(getActivity(), questionsId);
        }
    }

}
