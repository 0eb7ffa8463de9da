package app.player2;

/**
 * Makes the parts the player works with, by type.
 */
public interface PlayerFactory {

    /**
     * A new instance of the given type.
     */
    <T> T get(Class<T> type);

    /**
     * A new instance of the given type made from the given input.
     */
    <T> T create(Class<T> type, Object input);
}
