// Stand-in for the Facebook SDK's GraphRequest: no Graph server here, so a path answers with the body put in served.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public static final Map<String, String> served = new HashMap<>();

    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    public void executeAsync() {
        // Makes no network call: the answer comes from served, or is an error of code 2500 if the
        // path is absent, and is posted to the main looper.
        String body = served.get(graphPath);
        if (body == null) {
            body = "{\"error\":{\"code\":2500,\"message\":\"Unknown path components: " + graphPath + "\"}}";
        }
        final GraphResponse response = new GraphResponse(body);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
