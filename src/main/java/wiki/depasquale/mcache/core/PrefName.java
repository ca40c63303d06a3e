package wiki.depasquale.mcache.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime and limited to fields, so the preference name is readable through reflection.
 */
@Target(ElementType.FIELD) @Retention(RetentionPolicy.RUNTIME) public @interface PrefName {
  /**
   * the name of the preference that will be saved
   *
   * @return the name of the preference
   */
  String value() default "default";
}
