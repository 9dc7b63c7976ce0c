package alnorex.odnoklassniki.sdkwrapper;

public class OkConsts {

    public static final String LOG_TAG = "OdnoklassnikiSdk";

    // Request id for authorization.
    public static final int REQUEST_ID_AUTH = 0;

    // Parameter keys for the OkWallPostActivity Intent
    public static final String WALL_POST_JSON_PARAM = "wall_post";
    public static final String WALL_POST_OPTIONS_PARAM = "wall_post_options";

    // Parameter keys for the OkInviteActivity Intent
    public static final String INVITE_OPTIONS_PARAM = "invite_options";
    public static final String INVITE_SUGGEST_TOGGLE_PARAM = "invite_toggle";

    // Parameter keys for the OkAuthorizationActivity Intent
    public static final String AUTH_URL_PARAM = "auth_url";
    public static final String SCOPES_PARAM = "Skopes";
    /**
     * Used when authorize is given no redirect URI.
     */
    public static final String DEFAULT_REDIRECT_URI = "okauth://auth";
}
