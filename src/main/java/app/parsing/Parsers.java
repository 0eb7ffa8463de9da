package app.parsing;

import androidx.media3.exoplayer.upstream.ParsingLoadable;

/**
 * Parser types.
 */
public final class Parsers {
    /**
     * Cannot be made; the class only groups the parser types.
     */
    private Parsers() {
    }

    /**
     * Parses a loaded resource from its stream (media3's ParsingLoadable.Parser, so a parser can
     * be handed to a ParsingLoadable).
     */
    public interface Parser<T> extends ParsingLoadable.Parser<T> {
    }
}
