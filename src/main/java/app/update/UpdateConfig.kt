package app.update

/** Settings of the update prompt. */
object UpdateConfig {

    /** False while a forced update is shown: the prompt may not be dismissed. */
    @JvmField
    var cancelable: Boolean = true
}
