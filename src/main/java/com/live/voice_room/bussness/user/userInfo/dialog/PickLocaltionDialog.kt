/*
 * Bottom sheet with two linked wheels, one for provinces and one for the cities of the chosen
 * province, that reports the picked pair as numeric codes. The names on the wheels come from
 * CityCodeMap, whose province map is keyed by code and whose city map is keyed by name, and every
 * conversion between a name and a code is a linear scan of those maps. show stores the starting
 * codes and the listener before XPopup displays the sheet; onCreate then fills the lists,
 * positions the wheels and rebuilds the city list whenever the province wheel changes.
 */
package com.live.voice_room.bussness.user.userInfo.dialog

import android.content.Context
import android.widget.TextView
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.live.voice_room.common.CityCodeMap
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class PickLocaltionDialog(context: Context) : BottomPopupView(context) {

    /**
     * Starting selection; both codes fall back to this value when show is called without them.
     */
    private var checkProvinceCode = 110000
    private var checkCityCode = 110000

    private var onCheckListener: OnLocationCheckListener? = null
    private val currProvinceList = mutableListOf<String>()
    private val currCityList = mutableListOf<String>()


    override fun getImplLayoutId(): Int = R.layout.user_dialog_pick_localtion

    interface OnLocationCheckListener {
        fun onLocationChecked(provinceCode: Int, cityCode: Int)
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.submitTv).setOnClickListener {
            dismiss()
            // Any failure while reading the wheels, such as an index outside an empty city list,
            // is printed and the listener is not called; the sheet has already been dismissed by
            // then.
            try {
                onCheckListener?.onLocationChecked(
                    getProvinceCode(currProvinceList[findViewById<WheelView>(R.id.provinceWheel).currentItem]),
                    getCityCode(currCityList[findViewById<WheelView>(R.id.cityWheel).currentItem])
                )
            } catch (e: Exception) {
                println(e)

            }
        }
        initWheel(findViewById<WheelView>(R.id.provinceWheel))
        initWheel(findViewById<WheelView>(R.id.cityWheel))
        initList(checkCityCode)

        findViewById<WheelView>(R.id.provinceWheel).setOnItemSelectedListener {
            updateCityList(getProvinceCode(currProvinceList[it]))
        }

        // Positions are looked up against the lists built by initList, whose city list is filtered
        // by the city code; updateCityList then rebuilds the city list from the province code.
        findViewById<WheelView>(R.id.provinceWheel).currentItem = getProvincePosition(checkProvinceCode)
        findViewById<WheelView>(R.id.cityWheel).currentItem = getCityPosition(checkCityCode)
        updateCityList(checkProvinceCode)
        findViewById<TextView>(R.id.cancelTv).setOnClickListener { dismiss() }
    }


    /**
     * Returns -1 when the city's name is not in the current list, and 0 when no entry carries the
     * code.
     */
    private fun getCityPosition(checkCode: Int): Int {
        for (entry in CityCodeMap.cityMap.entries) {
            if (entry.value == checkCode) {
                return currCityList.indexOf(entry.key)
            }
        }
        return 0
    }

    private fun getProvincePosition(checkProvinceCode: Int): Int {
        for (entry in CityCodeMap.provinceMap.entries) {
            if (entry.key == checkProvinceCode) {
                return currProvinceList.indexOf(entry.value)
            }
        }
        return 0
    }

    /**
     * Returns 0 when the name is missing; if names are duplicated, the first entry in map
     * iteration order wins.
     */
    private fun getProvinceCode(province: String): Int {
        for (entry in CityCodeMap.provinceMap.entries) {
            if (entry.value == province)
                return entry.key
        }
        return 0
    }

    private fun getCityCode(city: String): Int {
        for (entry in CityCodeMap.cityMap.entries) {
            if (entry.key == city)
                return entry.value
        }
        return 0
    }

    private fun initList(checkCityCode: Int) {
        updateProvinceList()
        updateCityList(checkCityCode)
    }

    private fun updateCityList(code: Int) {
        currCityList.clear()
        // A city belongs to the province whose code shares its leading digits
        val province = (code / 10000).toInt()
        // Integer division drops the last four digits, so a code of 320500 gives 32 and keeps
        // every city whose code lies between 320000 and 329999.
        for (entry in CityCodeMap.cityMap.entries) {
            if (entry.value / 10000 == province) {
                currCityList.add(entry.key)
            }
        }
        findViewById<WheelView>(R.id.cityWheel).adapter = ArrayWheelAdapter(currCityList)
    }

    private fun updateProvinceList() {
        currProvinceList.clear()
        for (entry in CityCodeMap.provinceMap.entries) {
            currProvinceList.add(entry.value)
        }
        findViewById<WheelView>(R.id.provinceWheel).adapter = ArrayWheelAdapter(currProvinceList)
    }

    private fun initWheel(wheelView: WheelView) {
        wheelView.setCyclic(false)
    }

    companion object {
        @JvmStatic
        fun show(
            context: Context,
            provinceCode: Int,
            cityCode: Int,
            listener: OnLocationCheckListener
        ) {
            PickLocaltionDialog(context).let {
                it.checkProvinceCode = provinceCode
                it.checkCityCode = cityCode
                it.onCheckListener = listener
                XPopup.Builder(context)
                    .asCustom(it)
                    .show()
            }
        }

        @JvmStatic
        fun show(context: Context, listener: OnLocationCheckListener) {
            show(context, 110000, 110000, listener)
        }
    }
}
