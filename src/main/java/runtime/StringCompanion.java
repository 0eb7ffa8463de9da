package runtime;

/**
 * Receiver of the String companion extensions (Kotlin's String.Companion); it holds no state.
 */
public final class StringCompanion {
    /**
     * The single receiver instance that callers pass to the extensions.
     */
    public static final StringCompanion INSTANCE = new StringCompanion();

    /**
     * Private, so INSTANCE stays the only one.
     */
    private StringCompanion() {
    }
}
