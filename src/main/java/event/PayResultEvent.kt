package event

/** The outcome of a payment: [channel] (2 WeChat), [status] (1 paid, 2 failed, 3 cancelled) and a message. */
class PayResultEvent(val channel: Int, val status: Int, val message: String?)
