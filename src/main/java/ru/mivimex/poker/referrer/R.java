package ru.mivimex.poker.referrer;

public final class R {
    private R() {
    }
}
