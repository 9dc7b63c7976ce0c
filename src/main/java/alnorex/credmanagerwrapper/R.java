package alnorex.credmanagerwrapper;

public final class R {
  private R() {
  }

  public static final class drawable {
    private drawable() {
    }

    public static final int ic_other_sign_in = 2131231034;
    public static final int ic_passkey = 2131231035;
    public static final int ic_password = 2131231036;
  }

  public static final class string {
    private string() {
    }

    public static final int android_credentials_TYPE_PASSWORD_CREDENTIAL = 2131886171;
    public static final int androidx_credentials_TYPE_PUBLIC_KEY_CREDENTIAL = 2131886172;
  }

  public static final class style {
    private style() {
    }

    public static final int Theme_Hidden = 2131951964;
  }
}
