package alnorex.unitywebview;

public final class R {
    private R() {
    }

    public static final class id {

        public static final int webView = 0x7f0a0278;

        private id() {
        }
    }

    public static final class layout {

        public static final int layout = 0x7f0d004e;

        private layout() {
        }
    }

}
