// Stand-in: a relocated name for the platform's android.provider.Telephony, handing on to it.
package disa.android.provider;

import android.content.Context;
import android.net.Uri;

public final class Telephony {
    private Telephony() {
    }

    public static final class Sms implements android.provider.Telephony.TextBasedSmsColumns {
        private Sms() {
        }

        /**
         * Unlike the platform's Inbox and Sent, these two classes carry only CONTENT_URI and none
         * of the SMS column names.
         */
        public static final class Inbox {
            public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Inbox.CONTENT_URI;
        }

        public static final class Sent {
            public static final Uri CONTENT_URI = android.provider.Telephony.Sms.Sent.CONTENT_URI;
        }
    }

    public static final class Threads {
        private Threads() {
        }

        public static long getOrCreateThreadId(Context context, String recipient) {
            return android.provider.Telephony.Threads.getOrCreateThreadId(context, recipient);
        }
    }
}
