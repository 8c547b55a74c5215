package li

import android.app.Activity
import com.hray.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.pay.data.bean.CountryBean

/** The pay screen as its presenter sees it. */
interface PayView : HMvpView {
    fun getActivity(): Activity

    /** The countries after their channels were loaded ([success]), or the failure of that. */
    fun onPayChannelResult(success: Boolean, data: List<CountryBean>?)

    /** Shows [countries] again without loading ([loading] false). */
    fun showCountries(loading: Boolean, countries: List<CountryBean>?) = onPayChannelResult(countries != null, countries)
}
