/*
 * Wraps an Apache-based HttpStack so Volley can use it as a BaseHttpStack. The request runs on the
 * wrapped stack, then the status code and every header are copied into Volley types, and the
 * entity's stream and length become the response body. Exceptions from the wrapped stack leave
 * through rethrow, even though executeRequest declares none.
 */
package ads.network.stack;

import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

public class HttpStackAdapter extends BaseHttpStack {
    public final HttpStack stack;

    public HttpStackAdapter(HttpStack stack) {
        this.stack = stack;
    }

    public HttpResponse executeRequest(Request<?> volleyRequest, Map<String, String> httpHeaders) {
        org.apache.http.HttpResponse response;
        try {
            try {
                response = this.stack.performRequest(volleyRequest, httpHeaders);
            } catch (ConnectTimeoutException e) {
                // Connect timeouts are turned into java.net's SocketTimeoutException, the timeout
                // type Volley's network layer checks for.
                throw new SocketTimeoutException(e.getMessage());
            }

            int statusCode = response.getStatusLine().getStatusCode();
            Header[] apacheHeaders = response.getAllHeaders();
            List<com.android.volley.Header> responseHeaders = new ArrayList<>(apacheHeaders.length);
            int headerCount = apacheHeaders.length;

            int index;
            Header header;
            for(index = 0; index < headerCount; ++index) {
                header = apacheHeaders[index];
                responseHeaders.add(new com.android.volley.Header(header.getName(), header.getValue()));
            }

            // A response without an entity gets no body, only the status and headers.
            if (response.getEntity() == null) {
                return new HttpResponse(statusCode, responseHeaders);
            } else {
                long contentLength = response.getEntity().getContentLength();
                // Lengths outside int range are rejected: 3,000,000,000 casts to a negative int,
                // no longer equals the long and throws. An unknown length of -1 survives the cast
                // and is passed on.
                if ((int)contentLength != contentLength) {
                    throw new IOException("Response too large: " + contentLength);
                } else {
                    return new HttpResponse(statusCode, responseHeaders, (int)response.getEntity().getContentLength(), response.getEntity().getContent());
                }
            }
        } catch(Throwable t) {
            // rethrow always throws, so the throw null after it is never reached; it only gives
            // the compiler an ending for this path.
            rethrow(t);
            throw null;
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the compiler treats T as an unchecked type and lets checked
        // exceptions through undeclared.
        throw (T) thrown;
    }
}
