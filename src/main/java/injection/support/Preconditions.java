/*
 * Static checks that throw on null, or on a missing dependency, and otherwise return the value
 * unchanged, so a check can wrap an expression inline.
 */
package injection.support;

public abstract class Preconditions {

  public static void checkSet(Object dependency, Class<?> dependencyClass) {
    if (dependency == null) {
      // The message uses the class's canonical name, giving text such as "a.b.Foo must be set".
      throw new IllegalStateException(dependencyClass.getCanonicalName() + " must be set");
    }
  }

  public static <T> T checkNotNullValue(T reference) {
       // throws NullPointerException when reference is null
       reference.getClass();
       return reference;
  }

  public static <T> T checkNotNull(T reference, String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }
    return reference;
  }

  public static <T> T checkComponentResult(T value) {
       if (value == null)
               throw new NullPointerException(
                               "Cannot return null from a non-@Nullable component method");
       return value;
  }

  public static <T> T checkProvidesResult(T value) {
       if (value == null) {
               throw new NullPointerException(
                               "Cannot return null from a non-@Nullable @Provides method");
       }
       return value;
  }
}
