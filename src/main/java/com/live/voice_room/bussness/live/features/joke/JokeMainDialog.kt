/*
 * A bottom popup that holds three joke panels (main, player and save) and switches between them by
 * changing visibility. Two image buttons lead from the main panel to the player or save panel, and
 * each panel's back listener returns to the main panel. launch sets the action and user id before
 * the popup is shown, so onCreate can read them. The dialog registers with EventBus in onCreate
 * and unregisters in dismiss.
 */
package com.live.voice_room.bussness.live.features.joke

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeUpdateIM
import com.live.voice_room.bussness.live.features.joke.view.JokeMainView
import com.live.voice_room.bussness.live.features.joke.view.JokePlayerView
import com.live.voice_room.bussness.live.features.joke.view.JokeSaveView
import com.lxj.xpopup.core.BottomPopupView
import ff.ViewClickUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.fengyou.books.R.id as ViewIds

class JokeMainDialog(context: Context) : BottomPopupView(context) {

    /**
     * Compared only with actionOpenSave in onCreate; any other value, including the default 0,
     * leaves the main panel showing.
     */
    private var actionType: Int = 0
    private var selectUserId : Long = 0

    companion object {
        const val actionOpenSave = 1

        fun launch(context: Context, action: Int = 0,userId : Long = 0L) {
            // Both fields are set before show(), because onCreate reads them when the popup is
            // built.
            val dialog = JokeMainDialog(context).also { it.actionType = action; it.selectUserId = userId }
            com.lxj.xpopup.XPopup.Builder(context).asCustom(dialog).show()
        }
    }

     /**
      * The buttons become INVISIBLE, keeping their layout space, while the panels become GONE.
      */
     private fun hideAll(){
        findViewById<ImageView>(ViewIds.playerBtn).visibility = View.INVISIBLE
        findViewById<ImageView>(ViewIds.saveBtn).visibility = View.INVISIBLE

        findViewById<JokeMainView>(ViewIds.mainView).visibility = View.GONE
        findViewById<JokePlayerView>(ViewIds.playerView).visibility = View.GONE
        findViewById<JokeSaveView>(ViewIds.saveView).visibility = View.GONE
    }
    /**
     * Does not change the player or save panel's visibility; it only restores the buttons and the
     * main panel.
     */
    private fun showMainView(){
        findViewById<ImageView>(ViewIds.playerBtn).visibility = View.VISIBLE
        findViewById<ImageView>(ViewIds.saveBtn).visibility = View.VISIBLE
        findViewById<JokeMainView>(ViewIds.mainView).visibility = View.VISIBLE
    }


    /**
     * MAIN thread mode is needed because the handler touches views; it refreshes the main panel
     * without a user id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun baseChatEvent(jokeUpdateIM : JokeUpdateIM){
        val jokeMainView = findViewById<JokeMainView>(ViewIds.mainView)
        jokeMainView.showMainView()
    }

    override fun dismiss() {
        // Unregistering here stops events from reaching the dialog once it closes.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }
    override fun getImplLayoutId(): Int {
        return com.fengyou.books.R.layout.live_joke_dialog_main
    }
    override fun onCreate() {
        super.onCreate()

        EventBus.getDefault().register(this)

        // Sending a gift from the main panel or the save panel closes the whole dialog.
        findViewById<JokeMainView>(ViewIds.mainView).sendJokeGiftListener = {
            dismiss()
        }
        findViewById<JokePlayerView>(ViewIds.playerView).backListener = {
            showMainView()
        }
        findViewById<ImageView>(ViewIds.playerBtn).apply {

            ViewClickUtil.scalePress( this,0.84f,200)

            ViewClickUtil.setClickListener(this){
                hideAll()
                this@JokeMainDialog.findViewById<JokePlayerView>(ViewIds.playerView).showPlayerView()
            }
        }
        findViewById<JokeSaveView>(ViewIds.saveView).backListener = {
            showMainView()
        }
        findViewById<JokeSaveView>(ViewIds.saveView).sendSaveGiftListener = {
            dismiss()
        }
        findViewById<ImageView>(ViewIds.saveBtn).apply {

            ViewClickUtil.scalePress( this,0.84f,200)

            ViewClickUtil.setClickListener(this){
                hideAll()
                this@JokeMainDialog.findViewById<JokeSaveView>(ViewIds.saveView).showSaveView()
            }
        }
        showMainView()

        findViewById<JokeMainView>(ViewIds.mainView).showMainView(selectUserId)
        // The main panel is loaded with selectUserId first; with actionOpenSave, everything is
        // then hidden and the save panel opens with the same id.
        if(actionType == actionOpenSave){
            hideAll()
            findViewById<JokeSaveView>(ViewIds.saveView).showSaveView(selectUserId)
        }
    }
}
