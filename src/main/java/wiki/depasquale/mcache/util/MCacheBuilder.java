/*
 * Collects the type, id, handlers and flags of one cache request through chained setters, then
 * carries it out through one of the with methods or save. Reads use only the handler at index
 * readAt, so at least readAt + 1 handlers must be added before reading. save writes to every
 * handler in the order they were added. The observable form hands all the collected state
 * unchanged to RxMCacheUtil.wrap.
 */
package wiki.depasquale.mcache.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import wiki.depasquale.mcache.core.FinishedListener;
import wiki.depasquale.mcache.core.IOHandler;

/**
 * Builds a request for objects of type T kept under an id by the handlers it is given.
 *
 * @param <T> the type of the requested objects
 */
public class MCacheBuilder<T> {

  private final Class<T> clazz;
  private final List<IOHandler> handlers = new ArrayList<>();
  private CharSequence id;
  private boolean force;
  private int readAt;
  private boolean rxCache;

  private MCacheBuilder(Class<T> clazz) {
    this.clazz = clazz;
  }

  public static <T> MCacheBuilder<T> request(Class<T> clazz) {
    return new MCacheBuilder<>(clazz);
  }

  public MCacheBuilder<T> id(CharSequence id) {
    this.id = id;
    return this;
  }

  /**
   * @param handler a handler class with a no-arg constructor, created and added to the handlers
   */
  public MCacheBuilder<T> using(Class<? extends IOHandler> handler) {
    try {
      // Each call creates a new instance, so adding the same class twice makes save write twice.
      handlers.add(handler.getDeclaredConstructor().newInstance());
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  public MCacheBuilder<T> force(boolean force) {
    this.force = force;
    return this;
  }

  public MCacheBuilder<T> readAt(int readAt) {
    this.readAt = readAt;
    return this;
  }

  public MCacheBuilder<T> rxCache(boolean rxCache) {
    this.rxCache = rxCache;
    return this;
  }

  /**
   * @return the object the handler at readAt keeps under the id, or null
   */
  public T with() {
    // With no id set, the id is null and SharedPrefIOHandler builds keys such as null:name. With
    // too few handlers, the get throws IndexOutOfBoundsException.
    return handlers.get(readAt).get(id, clazz);
  }

  /**
   * reads as {@link #with()} on an io thread and passes the result to the listener on the main
   * thread
   */
  public void with(FinishedListener<T> listener) {
    Schedulers.io().scheduleDirect(() -> {
      // The read runs on the io scheduler. Its result, even null, is then posted so the listener
      // always runs on the main thread.
      T object = with();
      AndroidSchedulers.mainThread().scheduleDirect(() -> listener.onFinished(object));
    });
  }

  /**
   * @see RxMCacheUtil#wrap
   */
  public Observable<T> with(Observable<T> source) {
    return RxMCacheUtil.wrap(source, clazz, handlers, id, force, readAt, rxCache);
  }

  /**
   * saves the object under the id in every handler
   */
  public void save(Object object) {
    for (IOHandler handler : handlers) {
      // The builder's clazz, not the runtime class of object, decides which fields are written.
      handler.save(object, id, clazz);
    }
  }
}
