package app.filter;

/**
 * Selects one stream of a parsed result by its period, group and stream index (as media3's
 * StreamKey).
 */
public final class TransformFilter {
    /**
     * The fields are final, so a filter never changes once it is made.
     */
    public final int periodIndex;
    public final int groupIndex;
    public final int streamIndex;

    public TransformFilter(int periodIndex, int groupIndex, int streamIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.streamIndex = streamIndex;
    }
}
