/*
 * Shows whether the microphone, camera, fine location and storage permissions are granted, and
 * sends the user to the system app-details screen to change them. Each row's text is rebuilt in
 * onResume, so the status is current again when the user comes back from system settings.
 */
package com.live.voice_room.bussness.user.safeCenter.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.core.content.ContextCompat
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.BarView
import ff.ViewClickUtil

class PrivateSetting : HActivity<HMvpPresenter<*>>(), View.OnClickListener {

	companion object {
		fun start(context: Context) {
			context.startActivity(Intent(context, PrivateSetting::class.java))
		}
	}

	override fun getLayoutId() = R.layout.user_activity_private_setting

	override fun onResume() {
		super.onResume()
		refreshPermissionStatus()
	}

	/**
	 * A row reads opened when checkSelfPermission returns 0, the PERMISSION_GRANTED value, and
	 * shows the to-settings text otherwise. This method only reads the state and never requests a
	 * permission.
	 */
	fun refreshPermissionStatus() {
		findViewById<BarView>(R.id.tv_is_opened1).setRightText(
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == 0)
				getString(R.string.opened) else getString(R.string.to_setting))
		findViewById<BarView>(R.id.tv_is_opened2).setRightText(
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == 0)
				getString(R.string.opened) else getString(R.string.to_setting))
		findViewById<BarView>(R.id.tv_is_opened3).setRightText(
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == 0)
				getString(R.string.opened) else getString(R.string.to_setting))
		findViewById<BarView>(R.id.tv_is_opened4).setRightText(
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0)
				getString(R.string.opened) else getString(R.string.to_setting))
	}

	override fun onClick(v: View?) {
		// Rows 1 to 4 all open the same screen: the system details page for this app.
		if (v == findViewById<BarView>(R.id.tv_is_opened1) ||
			(v == findViewById<BarView>(R.id.tv_is_opened2)) ||
			(v == findViewById<BarView>(R.id.tv_is_opened3)) ||
			(v == findViewById<BarView>(R.id.tv_is_opened4))) {
			val intent = Intent()
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
			// The package scheme with this app's packageName tells the system which app's details
			// page to show.
			intent.data = Uri.fromParts("package", packageName, null)
			startActivity(intent)
		} else if (v == findViewById<BarView>(R.id.tv_is_opened5)) {
		}
	}


	override fun initView() {
		ViewClickUtil.setClickListener(findViewById<BarView>(R.id.tv_is_opened1), this)
		ViewClickUtil.setClickListener(findViewById<BarView>(R.id.tv_is_opened2), this)
		ViewClickUtil.setClickListener(findViewById<BarView>(R.id.tv_is_opened3), this)
		ViewClickUtil.setClickListener(findViewById<BarView>(R.id.tv_is_opened4), this)
		ViewClickUtil.setClickListener(findViewById<BarView>(R.id.tv_is_opened5), this)
	}
}
