package app.spans

/** Tells a span's owner that the span's picture has loaded ([isSuccess]) or failed, to redraw it. */
interface SpanCallback {
    fun onResult(isSuccess: Boolean)
}
