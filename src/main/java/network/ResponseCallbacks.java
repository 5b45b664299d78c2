package network;

/**
 * The answers of a request, delivered on the main thread.
 */
public class ResponseCallbacks {

    public interface SuccessListener<T> {
        void onSuccess(T response);
    }

    public interface FailureListener {
        void onFailure(NetworkError error);
    }
}
