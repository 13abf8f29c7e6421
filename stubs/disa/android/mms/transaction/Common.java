// Stand-in: the phone's side of the MMS centre's HTTP, which the platform's MMS service carries
// out on a device; here it goes over OkHttp.
package disa.android.mms.transaction;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

public class Common {
    static final MediaType MMS_MESSAGE = MediaType.parse("application/vnd.wap.mms-message");

    /** Where the MMS centre is reached: its URL, and the proxy in front of it, if any. */
    public static class Apn {
        final String mmscUrl;
        final String proxyHost;
        final String proxyPort;

        public Apn(String mmscUrl, String proxyHost, String proxyPort, String username, String password) {
            this.mmscUrl = mmscUrl;
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        }
    }

    /** Sends the request to the Apn's URL and returns the answer's body; a failed answer throws. */
    static byte[] execute(Request.Builder request, Apn apn, boolean useProxy) throws IOException {
        OkHttpClient client = new OkHttpClient();
        if (useProxy) {
            client.setProxy(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(apn.proxyHost, Integer.parseInt(apn.proxyPort))));
        }
        Response response = client.newCall(request.url(apn.mmscUrl).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("MMSC answered HTTP " + response.code());
        }
        return response.body().bytes();
    }
}
