package injection.support;

import dagger.Lazy;
import javax.inject.Provider;

/** A {@link Provider} implementation which memoizes the result returned by another {@link Provider}. */
public final class MemoizingProvider<T> implements Provider<T>, Lazy<T> {

  /**
   * A private sentinel no delegate can return, so a null result is memoized like any other.
   */
  private static final Object UNINITIALIZED = new Object();

  private volatile Provider<T> delegate;
  /**
   * Volatile so the unlocked read in get() sees a fully published value.
   */
  private volatile Object instance = UNINITIALIZED;

  private MemoizingProvider(Provider<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns a lazy wrapper that memoizes the value returned by {@code provider}. A provider that
   * already is lazy is returned as is.
   */
  public static <T> Lazy<T> asLazy(Provider<T> provider) {
    if (provider instanceof Lazy) {
      return (Lazy<T>) provider;
    }
    // Null fails here rather than at the first get().
    return new MemoizingProvider<>(Preconditions.checkNotNullValue(provider));
  }

  /**
   * Returns a {@link Provider} that memoizes the value returned by {@code delegate}. A delegate
   * that already is a {@link MemoizingProvider} is returned as is.
   */
  @SuppressWarnings("unchecked")
  public static <P extends Provider<T>, T> Provider<T> memoize(P delegate) {
    Preconditions.checkNotNullValue(delegate);
    return (delegate instanceof MemoizingProvider)
        ? delegate
        : new MemoizingProvider<>(delegate);
  }

  private static Object checkNotRecursive(Object previous, Object result) {
    // A recursive call may already have stored a value; it is kept only if the outer result is the
    // same object.
    if (previous != UNINITIALIZED && previous != result) {
      throw new IllegalStateException(
          "Scoped provider was invoked recursively returning different results: "
              + previous
              + " & "
              + result
              + ". "
              + "This is likely due to a circular dependency.");
    }
    return result;
  }

  /**
   * Returns the memoized instance, obtaining it from the delegate on first use with double-checked
   * locking.
   */
  @SuppressWarnings("unchecked")
  @Override
  public T get() {
    // Fast path: once set, no lock is taken.
    Object result = instance;
    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          result = delegate.get();
          // instance is read again, as the delegate may have set it recursively
          instance = checkNotRecursive(instance, result);
          // Never read again, since instance is no longer the sentinel.
          delegate = null; // Release the delegate
        }
      }
    }
    return (T) result;
  }
}
