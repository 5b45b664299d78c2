package networktoolbox;

import network.NetworkError;
import network.ResponseCallbacks;
import network.RetrySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * An HTTP request whose answer is the body as text. Method 0 is GET; 1 is POST, whose body is
 * getParams() form-encoded. A queue (RequestQueueFactory) runs it.
 */
public class TextRequest {
    public static final int GET = 0;
    public static final int POST = 1;

    private final int method;
    private final String url;
    final ResponseCallbacks.SuccessListener<String> successListener;
    final ResponseCallbacks.FailureListener failureListener;
    private RetrySettings retrySettings = new RetrySettings(2500, 1, 1.0f);

    public TextRequest(int method, String url, ResponseCallbacks.SuccessListener<String> successListener,
                       ResponseCallbacks.FailureListener failureListener) {
        this.method = method;
        this.url = url;
        this.successListener = successListener;
        this.failureListener = failureListener;
    }

    protected Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    public void setRetrySettings(RetrySettings retrySettings) {
        this.retrySettings = retrySettings;
    }

    /** Runs the request on the calling thread, retrying as the retry settings say. */
    String perform() throws NetworkError {
        float timeout = retrySettings.getTimeoutMs();
        for (int attempt = 0; ; attempt++) {
            try {
                return performOnce((int) timeout);
            } catch (IOException e) {
                if (attempt >= retrySettings.getMaxRetries()) {
                    throw new NetworkError(url + ": " + e, e);
                }
                timeout += timeout * retrySettings.getBackoffMultiplier();
            }
        }
    }

    private String performOnce(int timeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            if (method == POST) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : getParams().entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
