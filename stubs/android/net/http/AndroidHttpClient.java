// Stand-in for android.net.http.AndroidHttpClient, which android-all 15 no longer has: a DefaultHttpClient sending the given user agent. Only MyVolley's SDK<9 branch names it, and that branch never runs.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
