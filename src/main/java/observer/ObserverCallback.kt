package observer

import io.reactivex.Observer

/** The observer a caller hands in to hear an API answer itself (an [com.hray.library.util.http.HttpObserver]). */
typealias ObserverCallback<T> = Observer<T?>
