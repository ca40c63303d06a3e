/*
 * Stores and restores objects field by field in one private SharedPreferences file. It reads and
 * writes fields through reflection and encodes each value as a JSON string with Gson. Keys join
 * the id with the field's PrefName value, so get and save must be given the same class. Only
 * fields declared by that exact class take part, never inherited ones.
 */
package wiki.depasquale.mcache.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.lang.reflect.Field;

import wiki.depasquale.mcache.MCache;

/**
 * Keeps each field marked with {@link PrefName} as one preference, apart per id, in the app's
 * SharedPreferences.
 */
public class SharedPrefIOHandler implements IOHandler {

  private static final String FILE = "wiki.depasquale.mcache";
  private static final Gson GSON = new Gson();

  @Override public <T> T get(CharSequence id, Class<T> clazz) {
    SharedPreferences prefs = preferences();
    try {
      T object = null;
      // The object is created lazily on the first stored key, so an id with no saved field yields
      // null rather than an empty instance. The class needs a no-arg constructor.
      for (Field field : clazz.getDeclaredFields()) {
        String key = key(id, field);
        if (key != null && prefs.contains(key)) {
          if (object == null) {
            object = clazz.getDeclaredConstructor().newInstance();
          }
          field.setAccessible(true);
          // getGenericType keeps type arguments, so a List<String> field decodes back into
          // strings.
          field.set(object, GSON.fromJson(prefs.getString(key, null), field.getGenericType()));
        }
      }
      return object;
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  @Override public <T> void save(T object, CharSequence id, Class<?> clazz) {
    SharedPreferences.Editor editor = preferences().edit();
    try {
      for (Field field : clazz.getDeclaredFields()) {
        String key = key(id, field);
        if (key != null) {
          field.setAccessible(true);
          // A null field is written as the JSON text null, so the key still exists and get later
          // sets that field back to null.
          editor.putString(key, GSON.toJson(field.get(object)));
        }
      }
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
    // apply updates the in-memory preferences at once and writes to disk later, so a following get
    // already sees the values.
    editor.apply();
  }

  @Override public void clean() {
    // Removes every key of every id in this file, not just one id's.
    preferences().edit().clear().apply();
  }

  private static SharedPreferences preferences() {
    return MCache.getContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
  }

  private static String key(CharSequence id, Field field) {
    PrefName name = field.getAnnotation(PrefName.class);
    // Example: id a and PrefName name give key a:name. An unannotated field gives null and is
    // skipped by both get and save.
    return name == null ? null : id + ":" + name.value();
  }
}
