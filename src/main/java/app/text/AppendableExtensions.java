package app.text;

import functions.UnaryFunction;

import kotlin.text.StringsKt;

/**
 * Appends one element the way the standard library's joinTo does: through transform when given,
 * else as a CharSequence, a Char, or its toString().
 */
public final class AppendableExtensions {
    private AppendableExtensions() {
    }

    /**
     * Transform may be null, and then the element's own type decides how it is appended.
     */
    public static void appendTo(Appendable appendable, Object element, UnaryFunction transform) {
        StringsKt.appendElement(appendable, element, transform);
    }
}
