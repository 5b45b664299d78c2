package network;

/**
 * Timeout of the first attempt, how many more attempts follow a failed one, and by how much each
 * retry's timeout grows (timeout += timeout * backoffMultiplier).
 */
public class RetrySettings {
    private final int timeoutMs;
    private final int maxRetries;
    private final float backoffMultiplier;

    public RetrySettings(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public float getBackoffMultiplier() {
        return backoffMultiplier;
    }
}
