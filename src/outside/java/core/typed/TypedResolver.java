package core.typed;

import handlers.TypeHandler;

/**
 * @param <T> The implementing type, returned by {@link #resolve}.
 */
public interface TypedResolver<T extends TypedResolver<T>> {

    /**
     * @param tClass  The type the handler is given for.
     * @param handler The handler for values of that type.
     */
    <U> T resolve(Class<U> tClass, TypeHandler<? super U> handler);
}
