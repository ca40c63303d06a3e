package wiki.depasquale.mcache.util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.IOHandler;

class RxMCacheUtil {

  /**
   * @param source   the source observable used when no cached data is found or when forced
   * @param clazz    the generic type of objects
   * @param handlers a list of handlers the data might be stored in
   * @param id       a string identifier
   * @param force    determines whether or not we will accept 'cached' data
   * @param readAt   determines which handler will be read from (by index)
   * @param rxCache  determines whether cached data is emitted immediately
   * @param <T>      the DataType the request object will represent
   * @return an observable emitting the cached and/or source data
   */
  static <T> Observable<T> wrap(Observable<T> source, Class<T> clazz,
      List<IOHandler> handlers, CharSequence id, boolean force, int readAt, boolean rxCache) {

    PublishSubject<T> subject = PublishSubject.create();
    CompositeDisposable lookups = new CompositeDisposable();

    // Each subscription starts its own lookup. Values arrive only through the subject, which does
    // not replay, so a subscriber sees only what is emitted after it subscribes.
    return subject.doOnSubscribe(d -> {
      lookups.add(onSubscribe(clazz, id, handlers, readAt, rxCache, subject, force, source, d));
    }).doOnDispose(lookups::clear);
  }

  private static <R> R getObject(Class<R> clazz, CharSequence id, List<IOHandler> handlers,
      int readAt) {
    // Reads only the handler at readAt, found by its class; readAt must be a valid index into
    // handlers.
    return MCacheBuilder.request(clazz).id(id).using(handlers.get(readAt).getClass()).with();
  }

  /**
   * this is fired on subscribe
   */
  static Disposable onSubscribe(Class clazz, CharSequence id, List handlers, int readAt,
      boolean rxCache, PublishSubject subject, boolean force, Observable source, Disposable d)
      throws Exception {

    //resolve classes
    Observable<Object> output = Observable.just(clazz).observeOn(Schedulers.io()).flatMap(
        c -> resolveSource(id, handlers, readAt, rxCache, subject, force, source,
            c)).observeOn(Schedulers.io()).map(
        o -> saveToHandlers(handlers, id, o)).observeOn(AndroidSchedulers.mainThread());

    // When sCatch is set, errors are only printed, and the subject then gets neither onError nor
    // onComplete.
    return output.subscribe(subject::onNext,
        MCache.sCatch ? Throwable::printStackTrace : subject::onError, subject::onComplete);
  }

  static Object saveToHandlers(List handlers, CharSequence id, Object o) throws Exception {
    // Writes to every handler, not just the one read from, keyed by the value's runtime class;
    // returns the value unchanged for the stream.
    for (IOHandler handler : (List<IOHandler>) handlers) {
      MCacheBuilder.request(o.getClass())
          .id(id)
          .using(handler.getClass())
          .save(o);
    }
    return o;
  }

  /**
   * if rxCache is true we will push out cachedObject to the stream at this point
   */
  static ObservableSource resolveSource(CharSequence id, List handlers, int readAt,
      boolean rxCache, PublishSubject subject, boolean force, Observable source, Class c)
      throws Exception {
    Object cachedObject = getObject(c, id, handlers, readAt);

    if (cachedObject != null && rxCache) { //return it if rxCache is true
      Observable.just(cachedObject)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
              o -> emit(subject, force, o));
    }
    // A cached value wins unless forced; only then is the source subscribed.
    return cachedObject != null && !force ? Observable.just(cachedObject) : source;
  }

  static void emit(PublishSubject subject, boolean force, Object o) throws Exception {
    subject.onNext(o);
    // An unforced cached value is final, so the stream completes here; a forced one stays open for
    // the source's value.
    if (!force) {
      subject.onComplete();
    }
  }
}
