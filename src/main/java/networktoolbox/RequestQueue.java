package networktoolbox;

import android.os.Handler;
import android.os.Looper;

import network.NetworkError;

/**
 * Runs each added request on its own background thread and answers on the main thread.
 */
public class RequestQueue {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void add(final TextRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = request.perform();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.successListener.onSuccess(response);
                        }
                    });
                } catch (final NetworkError error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.failureListener.onFailure(error);
                        }
                    });
                }
            }
        }).start();
    }
}
