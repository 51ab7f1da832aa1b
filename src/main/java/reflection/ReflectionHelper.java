/*
 * Wraps Java reflection lookups. findField and findMethod walk up from the given class through
 * getSuperclass and return the first declared match. The remaining methods are thin wrappers over
 * those two or over Class.forName.
 */
package reflection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class, field and method lookups by name. The get* forms throw when the member is missing, the
 * find* forms return null. Fields and methods are searched in the class and its superclasses and
 * are made accessible.
 */
public abstract class ReflectionHelper {
  public static Class loadClass(String name) throws ClassNotFoundException {
    return Class.forName(name);
  }

  /**
   * This catches Throwable, so errors raised while forName initializes the class also produce
   * null, not only ClassNotFoundException.
   */
  public static Class loadClassOrNull(String name) {
    try {
      return loadClass(name);
    } catch (Throwable e) {
      return null;
    }
  }

  public static Field findField(Class clazz, String name) {
    // The search starts at the class itself, so a field declared in both a class and its
    // superclass resolves to the subclass's field.
    for (Class c = clazz; c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
      } catch (NoSuchFieldException ignored) {
      }
    }
    // Reached once the loop has gone past Object without a match; a null clazz skips the loop and
    // also ends here.
    return null;
  }

  public static Field findFieldOrNull(Class clazz, String name) {
    try {
      return findField(clazz, name);
    } catch (Throwable e) {
      return null;
    }
  }

  public static Field getField(Class clazz, String name) throws NoSuchFieldException {
    Field field = findField(clazz, name);
    if (field == null) throw new NoSuchFieldException(clazz.getName() + "." + name);
    return field;
  }

  /**
   * This looks only at fields declared by clazz itself, not its superclasses. A missing field
   * throws NoSuchFieldException directly from getDeclaredField.
   */
  public static Field getPrivateField(Class clazz, String name) throws NoSuchFieldException {
    Field field = clazz.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  public static Method findMethod(Class clazz, String name, Class... parameterTypes) {
    for (Class c = clazz; c != null; c = c.getSuperclass()) {
      try {
        // parameterTypes must match the declared types exactly: a method taking Object is not
        // found by passing String.class.
        Method method = c.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method;
      } catch (NoSuchMethodException ignored) {
      }
    }
    return null;
  }

  public static Method getMethod(Class clazz, String name, Class... parameterTypes) throws NoSuchMethodException {
    Method method = findMethod(clazz, name, parameterTypes);
    if (method == null) throw new NoSuchMethodException(clazz.getName() + "." + name);
    return method;
  }
}
