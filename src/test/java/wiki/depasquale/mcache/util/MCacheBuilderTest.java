package wiki.depasquale.mcache.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import wiki.depasquale.mcache.MCache;
import wiki.depasquale.mcache.core.PrefName;
import wiki.depasquale.mcache.core.SharedPrefIOHandler;

@RunWith(RobolectricTestRunner.class)
public class MCacheBuilderTest {

  public static class Item {
    @PrefName("name") String name;
    @PrefName("count") int count;
    @PrefName("tags") List<String> tags;
    String unsaved;

    public Item() {
    }

    Item(String name) {
      this.name = name;
      count = name.length();
      tags = Arrays.asList(name);
      unsaved = name;
    }
  }

  @Before public void setUp() {
    MCache.with(RuntimeEnvironment.getApplication());
  }

  private static MCacheBuilder<Item> request(String id) {
    return MCacheBuilder.request(Item.class).id(id).using(SharedPrefIOHandler.class);
  }

  @Test public void saveThenWithGivesAnnotatedFieldsPerId() {
    request("a").save(new Item("first"));
    request("b").save(new Item("second"));

    Item a = request("a").with();
    assertEquals("first", a.name);
    assertEquals(5, a.count);
    assertEquals(Arrays.asList("first"), a.tags);
    assertNull(a.unsaved);
    assertEquals("second", request("b").with().name);
    assertNull(request("never").with());
  }

  @Test public void cleanRemovesSavedObjects() {
    request("a").save(new Item("first"));
    new SharedPrefIOHandler().clean();
    assertNull(request("a").with());
  }
}
