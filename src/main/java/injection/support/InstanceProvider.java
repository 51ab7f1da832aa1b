package injection.support;

import dagger.Lazy;
import dagger.internal.Factory;

/**
 * A factory which always provides the same instance. Also implements the lazy interface.
 */
public final class InstanceProvider<T> implements Factory<T>, Lazy<T> {
    private static final InstanceProvider<Object> EMPTY = new InstanceProvider<>(null);

    private final T instance;

    private InstanceProvider(T instance) {
        this.instance = instance;
    }

    public static <T> Factory<T> of(T instance) {
        // Null is refused, so instances made through of never return null from get().
        return new InstanceProvider<>(Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return instance;
    }
}
