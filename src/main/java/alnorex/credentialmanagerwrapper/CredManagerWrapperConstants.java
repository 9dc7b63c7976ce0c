/*
 * Holds the log tag shared by the credential manager wrapper's log calls.
 */
package alnorex.credentialmanagerwrapper;

public class CredManagerWrapperConstants
{
  public static final String LOG_TAG = "CredManagerWrapper";
}
