package injection.support;

import injection.support.b_2;

/**
 * A factory which always provides the same instance. Also implements the lazy interface.
 */
public final class InstanceProvider<T> implements b_2, va.a_2 {
    private static final InstanceProvider<Object> EMPTY = new InstanceProvider<>(null);

    private final T instance;

    private InstanceProvider(T instance) {
        this.instance = instance;
    }

    public static <T> b_2 of(T instance) {
        // Null is refused, so instances made through of never return null from get().
        return new InstanceProvider<>(Preconditions.checkNotNull(instance, "instance cannot be null"));
    }

    @Override
    public T get() {
        return instance;
    }
}
