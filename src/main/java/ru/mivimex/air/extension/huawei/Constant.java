/*
 * Request codes that HuaweiIdActivity passes to startActivityForResult, plus a flag gating init
 * logging.
 */
package ru.mivimex.air.extension.huawei;

public class Constant
{
    /**
     * Request codes for login result;
     */
    public static final int REQUEST_SIGN_IN_LOGIN = 1002;

    public static final int REQUEST_SIGN_IN_LOGIN_CODE = 1003;

    public static final int IS_LOG = 1;
};
