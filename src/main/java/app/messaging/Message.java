package app.messaging;

/**
 * A message handed to dispatch callbacks and range actions; it carries no fields of its own.
 */
public class Message {
}
