package network;

/**
 * A request that brought no usable answer: no connection, a timeout, or an HTTP error status.
 */
public class NetworkError extends Exception {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
