package app.text;

/**
 * Base of the IntegersKt facade; it adds no members of its own.
 */
public class CharExtensions {
}
