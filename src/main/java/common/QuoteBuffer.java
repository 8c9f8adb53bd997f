package common;

/**
 * Held by the main screen; nothing calls a member of it.
 */
public class QuoteBuffer {
}
