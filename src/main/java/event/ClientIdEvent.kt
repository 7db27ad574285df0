package event

/** The client id the push SDK gave this device. */
class ClientIdEvent(val clientId: String)
