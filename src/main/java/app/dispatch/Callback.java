/*
 * Declares a single-method callback that receives a Message to dispatch.
 */
package app.dispatch;

import app.messaging.Message;

public interface Callback {

    void dispatch(Message message);

}
