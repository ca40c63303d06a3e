/*
 * Exercises MCacheBuilder against SharedPrefIOHandler under Robolectric, covering synchronous
 * reads and saves, the listener callback and the observable wrapper. Every test sets the
 * application context first. Requests are built through one helper, so all of them use the
 * shared-preferences handler at index 0. Asynchronous work is driven by idling the main looper in
 * a polling loop until a condition holds.
 */
package wiki.depasquale.mcache.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.FinishedListener;
import wiki.depasquale.mcache.core.PrefName;
import wiki.depasquale.mcache.core.SharedPrefIOHandler;

@RunWith(RobolectricTestRunner.class)
public class MCacheBuilderTest {

  /**
   * Public, static and with a public no-arg constructor because the handler creates instances
   * reflectively. unsaved has no PrefName, so it is never stored.
   */
  public static class Item {
    @PrefName("name") String name;
    @PrefName("count") int count;
    @PrefName("tags") List<String> tags;
    String unsaved;

    public Item() {
    }

    Item(String name) {
      this.name = name;
      // count and tags derive from the name: "first" gives count 5 and tags [first], letting tests
      // check that an int and a generic list survive the round trip.
      count = name.length();
      tags = Arrays.asList(name);
      unsaved = name;
    }
  }

  @Before public void setUp() {
    // Handlers read the context through MCache, so it must be set before any request.
    MCache.with(RuntimeEnvironment.getApplication());
  }

  private static MCacheBuilder<Item> request(String id) {
    return MCacheBuilder.request(Item.class).id(id).using(SharedPrefIOHandler.class);
  }

  private static void idleUntil(BooleanSupplier condition) throws Exception {
    // Idling runs tasks the io thread posted to the main looper, and sleeping gives that thread
    // time to post them. After at most 200 rounds of 10 ms, about two seconds, it returns without
    // failing, leaving a condition that never held to the assertions that follow.
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }

  private static TestObserver<Item> run(Observable<Item> observable) throws Exception {
    TestObserver<Item> observer = observable.test();
    idleUntil(observer::isTerminated);
    return observer;
  }

  private static String names(TestObserver<Item> observer) {
    // Checks completion first, then joins the item names, each followed by a space: two items give
    // "cached fresh ".
    observer.assertComplete();
    StringBuilder names = new StringBuilder();
    for (Item item : observer.values()) {
      names.append(item.name).append(' ');
    }
    return names.toString();
  }

  @Test public void saveThenWithGivesAnnotatedFieldsPerId() {
    request("a").save(new Item("first"));
    request("b").save(new Item("second"));

    Item a = request("a").with();
    assertEquals("first", a.name);
    assertEquals(5, a.count);
    assertEquals(Arrays.asList("first"), a.tags);
    // Set by the constructor but lacking PrefName, so it reads back null.
    assertNull(a.unsaved);
    assertEquals("second", request("b").with().name);
    // An id with no stored key returns null, not an empty Item.
    assertNull(request("never").with());
  }

  @Test public void cleanRemovesSavedObjects() {
    request("a").save(new Item("first"));
    new SharedPrefIOHandler().clean();
    assertNull(request("a").with());
  }

  @Test public void listenerGetsResultOnMainThread() throws Exception {
    request("a").save(new Item("first"));
    List<Object> calls = new ArrayList<>();
    FinishedListener<Item> listener = object -> {
      calls.add(object == null ? null : object.name);
      // Each call adds two entries: the name or null, and whether the callback ran on the main
      // looper.
      calls.add(Looper.myLooper() == Looper.getMainLooper());
    };
    request("a").with(listener);
    idleUntil(() -> calls.size() == 2);
    request("never").with(listener);
    idleUntil(() -> calls.size() == 4);
    assertEquals(Arrays.asList("first", true, null, true), calls);
  }

  @Test public void wrapWithNothingCachedEmitsAndStoresSource() throws Exception {
    assertEquals("fresh ", names(run(request("a").with(Observable.just(new Item("fresh"))))));
    assertEquals("fresh", request("a").with().name);
  }

  @Test public void wrapServesCachedInsteadOfSource() throws Exception {
    request("a").save(new Item("cached"));
    PublishSubject<Item> source = PublishSubject.create();
    assertEquals("cached ", names(run(request("a").with(source))));
    // When a cached value exists, the source never gets a subscriber.
    assertFalse(source.hasObservers());
  }

  @Test public void wrapForcedWithRxCacheEmitsCachedThenSource() throws Exception {
    request("a").save(new Item("cached"));
    // force with rxCache emits the cached value first, then the source's, and the fresh value
    // replaces the cached one.
    assertEquals("cached fresh ", names(run(request("a").force(true).rxCache(true)
        .with(Observable.just(new Item("fresh"))))));
    assertEquals("fresh", request("a").with().name);
  }

  @Test public void wrapDisposedStopsSource() throws Exception {
    PublishSubject<Item> source = PublishSubject.create();
    TestObserver<Item> observer = request("a").with(source).test();
    // Waits until the wrapper has subscribed to the source, so the later check shows that dispose
    // removed that subscription.
    idleUntil(source::hasObservers);
    observer.dispose();
    assertFalse(source.hasObservers());
  }

  @Test public void wrapPassesSourceErrorOn() throws Exception {
    // With MCache.sCatch left false, the source's IOException reaches the observer as an error.
    run(request("a").with(Observable.error(new IOException()))).assertError(IOException.class);
  }
}
