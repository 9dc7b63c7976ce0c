package alnorex.odnoklassniki.sdkwrapper.manifest;

public final class R {
    private R() {
    }
}
