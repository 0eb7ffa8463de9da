/*
 * Checks that an anonymous RangeAction keeps its two constructor arguments as rangeStart and
 * rangeEnd. It also checks that apply, used as a Callback through a method reference, receives the
 * dispatched message.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.messaging.Message;

public class RangeActionTest {
    @Test
    public void actionKeepsItsRangeAndGetsTheDispatchedMessage() {
        List<Message> applied = new ArrayList<>();
        RangeAction action = new RangeAction(5, 2) {
            @Override
            public void apply(Message message) {
                applied.add(message);
            }
        };
        assertEquals(5, action.rangeStart);
        assertEquals(2, action.rangeEnd);
        Callback callback = action::apply;
        Message message = new Message();
        callback.dispatch(message);
        // assertSame: the very instance, not an equal one.
        assertSame(message, applied.get(0));
    }
}
