/*
 * Abstract action tied to an integer range from rangeStart to rangeEnd, with subclasses defining
 * how apply handles a Message.
 */
package app.dispatch;

import app.messaging.Message;

public abstract class RangeAction {
    public final int rangeStart;
    public final int rangeEnd;

    public RangeAction(int rangeStart, int rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public abstract void apply(Message message);
}
