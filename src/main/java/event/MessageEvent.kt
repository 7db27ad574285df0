package event

/** The text of a push message that arrived while MainActivity is open. */
class MessageEvent(val message: String)
