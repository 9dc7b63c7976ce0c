package ru.ok.android.sdk;

public final class R {

    public static final class id {
        public static final int web_view = 0x7f0a0279;

        private id() {
        }
    }

    public static final class layout {
        public static final int oksdk_webview_activity = 0x7f0d0087;

        private layout() {
        }
    }

    public static final class string {
        public static final int api_method_cant_be_empty = 0x7f12005f;
        public static final int authorization_canceled = 0x7f120070;
        public static final int cancel = 0x7f120071;
        public static final int error_connect = 0x7f1200a9;
        public static final int error_failed_ssl_handshake = 0x7f1200aa;
        public static final int error_host_lookup = 0x7f1200ab;
        public static final int error_ssl_date_invalid = 0x7f1200ac;
        public static final int error_ssl_expired = 0x7f1200ad;
        public static final int error_ssl_id_mismatch = 0x7f1200ae;
        public static final int error_ssl_not_yet_valid = 0x7f1200af;
        public static final int error_ssl_untrusted = 0x7f1200b0;
        public static final int error_timeout = 0x7f1200b1;
        public static final int error_unknown = 0x7f1200b2;
        public static final int invite_canceled = 0x7f1200cd;
        public static final int no_application_data = 0x7f1200f2;
        public static final int no_ok_application_installed = 0x7f1200f3;
        public static final int no_valid_token = 0x7f1200f4;
        public static final int posting_canceled = 0x7f120106;
        public static final int retry = 0x7f120109;
        public static final int suggest_canceled = 0x7f120117;

        private string() {
        }
    }

    private R() {
    }
}
