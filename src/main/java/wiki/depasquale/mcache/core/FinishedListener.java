package wiki.depasquale.mcache.core;

/**
 * a simple listener containg a callback triggered by whereever cache was requested from
 * upon finishing the request process
 *
 * @param <T> the data that was requested
 */
public interface FinishedListener<T> {
    /**
     * the callback containing requested data
     *
     * @param object the object being passed back as a type T
     */
    void onFinished(T object);
}
