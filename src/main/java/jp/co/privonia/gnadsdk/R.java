package jp.co.privonia.gnadsdk;

public final class R {
    private R() {

    }
}
