package sh.lilith.lilithchat.data.remote.api;

/** A repository's answer: the result, whether it came from a cache, the retry count, the error (0 for none). */
public interface ApiCallback<T> {
    /**
     * errCode 0 means result holds the answer; otherwise result may be null.
     */
    void onResult(T result, boolean fromCache, int retry, int errCode, String msg);
}
