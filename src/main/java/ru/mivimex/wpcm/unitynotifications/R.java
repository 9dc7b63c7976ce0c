package ru.mivimex.wpcm.unitynotifications;

public final class R {

    private R() {
    }
}
