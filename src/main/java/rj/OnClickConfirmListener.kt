package rj

/** Called when the user confirms a tips dialog; [args] carry what the dialog passes on. */
fun interface OnClickConfirmListener {
    fun onConfirm(vararg args: Any?)
}
