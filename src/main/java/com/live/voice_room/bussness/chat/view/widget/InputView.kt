/*
 * A chat input bar that switches between typing, a hold-to-record voice button and an emoticon
 * panel, and keeps itself above the soft keyboard or panel by rewriting its own bottom constraint
 * in the parent ConstraintLayout. Keyboard heights arrive through SoftKeyboardListener; click and
 * touch handlers change modes, and every handler reads the shared flags faceImg.isActivated and
 * voiceImg.isActivated. Results go out through OnInputListener as built messages, numeric record
 * states, layout-change signals and clicks. setOnInputListener should run before use, because it
 * sets the panel height and supplies the fragment that every half-mode check reads.
 */
package com.live.voice_room.bussness.chat.view.widget

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.live.voice_room.bussness.chat.view.fragment.EmoticonsTabFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import emoticon.EmoticonRepository
import bg.EmojiSpanBuilder
import audio.VoiceManager
import ff.setClickListener
import org.greenrobot.eventbus.EventBus
import kotlinx.android.synthetic.main.chat_widget_input_view.view.*
import we.ChatPermissionChecker
import we.ChatPermissionRequester
import we.DensityUtils
import we.KeyboardUtils
import we.SoftKeyboardListener
import image.ImageLoader
import message.MessageBuilder

/**
 * The context must be an HActivity, since init casts it. The parent must be a ConstraintLayout
 * whenever the bar is repositioned.
 */
class InputView : ConstraintLayout {
  private var emoticonsFragment: EmoticonsTabFragment? = null
  private var onInputListener: OnInputListener? = null
  /**
   * Set true only when the last reported keyboard height was larger than the one before it. It is
   * cleared each time this class hides the keyboard.
   */
  private var isOpenSoftWindow = false
  private var lastKeyboardHeight = 0
  /**
   * Stays 0 until the post in init measures the button. The width animations use 55dp while it is
   * 0.
   */
  private var sendBtnWidth = 0
  /**
   * Holds the largest keyboard height seen so far. It only ever grows.
   */
  private var softWindowHeight = 0
  /**
   * Starts at 220dp and is replaced with 185dp in half mode by setOnInputListener.
   */
  private var emoticonsViewHeight = DensityUtils.dp2px(220f)
  private var mStartRecordY = 0f
  /**
   * When recording ends, recordComplete reads this flag and drops the recording if it is true.
   */
  private var mAudioCancel = false
  /**
   * Enabled only while the emoticon panel is open, so Back closes the panel first.
   */
  private val mBackPressedCallback: OnBackPressedCallback by lazy {
    object : OnBackPressedCallback(true) {
      override fun handleOnBackPressed() {
        hideFaceView()
      }
    }
  }

  private var isShowGiftImg = true

  constructor(context: Context?) : this(context, null)

  constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context!!, attrs, defStyleAttr
  ) {
    init()
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun init() {
    View.inflate(context, R.layout.chat_widget_input_view, this)
    (context as HActivity<*>).onBackPressedDispatcher.addCallback(mBackPressedCallback)
    mBackPressedCallback.isEnabled = false
    // A tap on the text field while the panel is open leaves face mode. In half mode or a live
    // room the panel hides at once. Otherwise it stays visible until the keyboard listener sees a
    // keyboard tall enough to cover it. Returning false lets the field still take focus.
    mEtInput.setOnTouchListener { v, event ->
      if (faceImg.isActivated) {
        faceImg.isActivated = false
        faceImg.setImageResource(R.mipmap.ic_chat_face)
        mBackPressedCallback.isEnabled = false
        if (onInputListener?.getFragment()?.isHalfMode() == true || ChatPermissionChecker.isInLiveRoom(context)) {
          mFaceLayout.visibility = GONE
        } else {
          return@setOnTouchListener false
        }
      } else {
        if (onInputListener?.getFragment()?.isHalfMode() != true && !ChatPermissionChecker.isInLiveRoom(
            context
          )
        ) {
          return@setOnTouchListener false
        }
      }
      onInputListener?.onLayoutChanged()
      return@setOnTouchListener false
    }
    // post runs after layout, so the button's real width is captured before it is hidden.
    sendBtn.post {
      sendBtnWidth = sendBtn.width
      sendBtn.visibility = GONE
    }
    mEtInput.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Whitespace-only text counts as empty. The button grows from 40dp to its measured width
        // only on the change from empty to non-empty.
        if (s?.trim()?.isNotEmpty() == true && sendBtn.visibility == GONE) {
          val anim = ValueAnimator.ofInt(
            DensityUtils.dp2px(40f), if (sendBtnWidth <= 0) DensityUtils.dp2px(55f) else sendBtnWidth
          )
            .setDuration(200)
          anim.addUpdateListener {
            val params = sendBtn.layoutParams as FrameLayout.LayoutParams
            params.width = it.animatedValue as Int
            sendBtn.layoutParams = params
          }
          anim.start()
          sendBtn.visibility = VISIBLE
        } else if (s?.trim().isNullOrEmpty() && sendBtn.visibility == TextView.VISIBLE
        ) {
          // This is the reverse animation. GONE is set only in onAnimationEnd, so the shrink stays
          // visible.
          val anim = ValueAnimator.ofInt(
            if (sendBtnWidth <= 0) DensityUtils.dp2px(55f) else sendBtnWidth, DensityUtils.dp2px(40f)
          )
            .setDuration(200)
          anim.addUpdateListener {
            val params = sendBtn.layoutParams as FrameLayout.LayoutParams
            params.width = it.animatedValue as Int
            sendBtn.layoutParams = params
          }
          anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              sendBtn.visibility = GONE
            }
          })
          anim.start()
        }
      }

      override fun afterTextChanged(s: Editable?) {
      }
    })
    voiceImg.setClickListener {
      checkAudioPermission()
    }
    // Any open emoticon panel is closed before the picture request is reported.
    pictureImg.setClickListener {
      if (faceImg.isActivated) {
        hideFaceView()
      }
      onClickPicture()
    }
    faceImg.setClickListener {
      faceImg.isActivated = !faceImg.isActivated
      onClickFace(faceImg.isActivated)
    }
    sendBtn.setClickListener {
      onClickSend()
    }
    // Touch handler for hold-to-record. It always returns false.
    mBtnPress.setOnTouchListener { view, event ->
      when (event.action) {
        MotionEvent.ACTION_DOWN -> {
          onInputListener?.onRecordStateChange(1) // 1：按下
          mAudioCancel = true
          mStartRecordY = event.y
          mBtnPress.text = context.getString(R.string.release_finish)
          // recordComplete gets a boolean that is false when recording fails.
          VoiceManager.getInstance().startRecording {
            recordComplete(it)
          }
        }

        MotionEvent.ACTION_MOVE -> {
          // Y grows downward, so a finger more than 100 px above its starting point marks the
          // recording as cancelled. Sliding back clears the cancel, and state 1 is re-sent only on
          // that change.
          if (event.y - mStartRecordY < -100) {
            mAudioCancel = true
            onInputListener?.onRecordStateChange(3) // 向上滑动取消发送
          } else {
            if (mAudioCancel) {
              onInputListener?.onRecordStateChange(1) // 1：按下
            }
            mAudioCancel = false
          }
          mBtnPress.text = context.getString(R.string.release_finish)
        }

        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          // The cancel flag is recomputed from the final finger position. Stopping is delayed 300
          // ms.
          mAudioCancel = event.y - mStartRecordY < -100
          mBtnPress.postDelayed({
            onInputListener?.onRecordStateChange(2) // 2：抬起
            VoiceManager.getInstance().stopRecording()
            mBtnPress.text = context.getString(R.string.hold_down_speak)
          }, 300)
        }
      }
      false
    }
    ImageLoader.loadImage(context, giftImg, R.mipmap.gift_btn2)
    // Closes the keyboard and any panel before reporting the gift click.
    giftImg.setClickListener {
      onTouchCloseDialog()
      onInputListener?.onGiftClick()
    }
    // it is the current keyboard height in pixels.
    SoftKeyboardListener.register(context as Activity) {
      // In half mode this class does no repositioning.
      if (onInputListener?.getFragment()?.isHalfMode() == true) return@register
      if (softWindowHeight < it) softWindowHeight = it
      // For example, 0 to 800 sets the flag true, and 800 to 0 sets it false.
      isOpenSoftWindow = it > lastKeyboardHeight
      lastKeyboardHeight = it
      val set = ConstraintSet()
      set.clone(parent as ConstraintLayout)
      // Panel shown but face mode off, which happens after a text tap in full mode. Once the
      // keyboard is at least as tall as the panel (say 800 against 660), the panel hides and the
      // bar sits 800 px up.
      if (mFaceLayout.visibility == VISIBLE && !faceImg.isActivated) {
        if (it - emoticonsViewHeight >= 0) {
          mFaceLayout.visibility = GONE
          set.connect(id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, it)
        }
        onInputListener?.onLayoutChanged()
      } else if (faceImg.isActivated) {
        if (it >= emoticonsViewHeight) {
          onInputListener?.onLayoutChanged()
          set.connect(
            id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, it - emoticonsViewHeight
          )
        } else {
          set.connect(id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        }
      } else {
        // No panel involved, so the margin equals the keyboard height, which is 0 when the
        // keyboard is closed.
        set.connect(id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, it)
        onInputListener?.onLayoutChanged()
      }
      set.applyTo(parent as ConstraintLayout)
    }
  }

  /**
   * Sends the trimmed text, then clears the field and closes both the keyboard and the panel.
   * Blank input only posts a toast event.
   */
  private fun onClickSend() {
    val content = mEtInput.text.toString().trim()
    if (content.isNotEmpty()) {
      val messageInfo = MessageBuilder.buildTextMessage(content)
      onInputListener?.onMessageSend(messageInfo)
      mEtInput.setText("")
      isOpenSoftWindow = false
      KeyboardUtils.hideSoftInput(context, mEtInput)
      hideFaceView()
    } else {
      EventBus.getDefault()
        .post(ChatFragment.ChatMessageToast(context.getString(R.string.send_empty)))
    }
  }

  /**
   * true switches to press-to-talk and discards any typed text. false brings back the keyboard and
   * signals a layout change 120 ms later.
   */
  private fun onClickVoice(isVoice: Boolean) {
    if (isVoice) {
      // 按住说话
      mEtInput.setText("")
      isOpenSoftWindow = false
      KeyboardUtils.hideSoftInput(context, mEtInput)
      voiceImg.setImageResource(R.mipmap.ic_chat_input)
      mBtnPress.visibility = VISIBLE
      if (faceImg.isActivated) {
        hideFaceView()
      }
    } else {
      voiceImg.setImageResource(R.mipmap.ic_chat_voice)
      mBtnPress.visibility = GONE
      KeyboardUtils.showSoftInput(context, mEtInput)
      postDelayed({
        onInputListener?.onLayoutChanged()
      }, 120)
    }
  }

  /**
   * Checks run in order: failure (5), cancel (3), under 1000 ms (4), then success (2). The
   * duration is read before any check. An audio message is built only when a listener exists.
   */
  private fun recordComplete(complete: Boolean) {
    val duration = VoiceManager.getInstance().getDuration()
    if (!complete) {
      EventBus.getDefault()
        .post(ChatFragment.ChatMessageToast(context.getString(R.string.record_failure_try)))
      onInputListener?.onRecordStateChange(5) // 录音失败
      return
    }
    if (mAudioCancel) {
      onInputListener?.onRecordStateChange(3) // 取消
      return
    }

    // 判断时长，如果少于1秒不发送
    if (duration < 1000) {
      onInputListener?.onRecordStateChange(4) // 录音时间短
      EventBus.getDefault()
        .post(ChatFragment.ChatMessageToast(context.getString(R.string.record_time_little)))
      return
    }
    onInputListener?.onRecordStateChange(2) // 完成
    if (onInputListener != null) {
      val message = MessageBuilder.buildAudioMessage(
        VoiceManager.getInstance().filePath, duration
      )
      onInputListener?.onMessageSend(message)
    }
  }

  private fun onClickPicture() {
    onInputListener?.onPictureClick()
  }

  /**
   * Shrinks the panel from full height to 0 over 200 ms, then sets it GONE and restores its height
   * for the next opening. The flags and back callback reset at once, not at the end of the
   * animation.
   */
  private fun hideFaceView() {
    val animator = ValueAnimator.ofInt(emoticonsViewHeight, 0)
      .setDuration(200)
    animator.addUpdateListener {
      val param = mFaceLayout.layoutParams as LinearLayout.LayoutParams
      param.height = it.animatedValue as Int
      mFaceLayout.layoutParams = param
    }
    animator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        mFaceLayout.visibility = GONE
        val param = mFaceLayout.layoutParams as LinearLayout.LayoutParams
        param.height = emoticonsViewHeight
        mFaceLayout.layoutParams = param
      }
    })
    animator.start()
    faceImg.isActivated = false
    faceImg.setImageResource(R.mipmap.ic_chat_face)
    mBackPressedCallback.isEnabled = false
  }

  /**
   * true leaves voice mode first. If the keyboard was rising and the fragment reports full mode,
   * the bar moves to softWindowHeight minus the panel height, so the panel takes the keyboard's
   * place. Otherwise the panel grows from 0 and signals a layout change on each frame.
   */
  private fun onClickFace(isFace: Boolean) {
    if (isFace) {
      if (voiceImg.isActivated) {
        voiceImg.isActivated = false
        voiceImg.setImageResource(R.mipmap.ic_chat_voice)
        mBtnPress.visibility = GONE
      }
      faceImg.setImageResource(R.mipmap.ic_chat_input)
      if (isOpenSoftWindow) {
        // A null fragment gives null here, not false, so no shift is made.
        if (onInputListener?.getFragment()?.isHalfMode() == false) {
          val set = ConstraintSet()
          set.clone(parent as ConstraintLayout)
          set.connect(
            id, ConstraintSet.BOTTOM,
            0, ConstraintSet.BOTTOM, softWindowHeight - emoticonsViewHeight
          )
          set.applyTo(parent as ConstraintLayout)
        }
      } else {
        val animator = ValueAnimator.ofInt(0, emoticonsViewHeight)
          .setDuration(200)
        animator.addUpdateListener {
          val param = mFaceLayout.layoutParams as LinearLayout.LayoutParams
          param.height = it.animatedValue as Int
          mFaceLayout.layoutParams = param
          onInputListener?.onLayoutChanged()
        }
        animator.start()
      }
      mFaceLayout.visibility = VISIBLE
      showEmoticonsFragment()
      onInputListener?.onLayoutChanged()
      mBackPressedCallback.isEnabled = true
      isOpenSoftWindow = false
      KeyboardUtils.hideSoftInput(context, mEtInput)
    } else {
      faceImg.setImageResource(R.mipmap.ic_chat_face)
      mBackPressedCallback.isEnabled = false
      if (onInputListener?.getFragment()?.isHalfMode() == true || ChatPermissionChecker.isInLiveRoom(context)) {
        val animator = ValueAnimator.ofInt(emoticonsViewHeight, 0)
          .setDuration(200)
        animator.addUpdateListener {
          val param = mFaceLayout.layoutParams as LinearLayout.LayoutParams
          param.height = it.animatedValue as Int
          mFaceLayout.layoutParams = param
        }
        animator.addListener(object : AnimatorListenerAdapter() {
          override fun onAnimationEnd(animation: Animator) {
            onInputListener?.onLayoutChanged()
            mFaceLayout.visibility = GONE
            KeyboardUtils.showSoftInput(context, mEtInput)
            val param = mFaceLayout.layoutParams as LinearLayout.LayoutParams
            param.height = emoticonsViewHeight
            mFaceLayout.layoutParams = param
          }
        })
        animator.start()
      } else {
        KeyboardUtils.showSoftInput(context, mEtInput)
      }
    }
  }

  /**
   * The emoticon fragment is created and committed into R.id.frameLayout of ChatFragment's child
   * manager only on the first call.
   */
  private fun showEmoticonsFragment() {
    if (emoticonsFragment != null) return
    val fragment = EmoticonsTabFragment()
    fragment.listener = (object : EmoticonsTabFragment.EmoticonsTabListener {
      override fun onEmoticonSelected(emoticon: EmoticonRepository.Emoticon) {
        val inputSize = mEtInput.text.toString().length
        // Keeps the text at 100 characters at most. For example, 98 characters plus a 7-character
        // name is rejected.
        if (inputSize+emoticon.name.length> 100) return
        var index = mEtInput.selectionStart
        // Inserts at the cursor when the field has focus, otherwise at the end.
        if (mEtInput.hasFocus()) {
          mEtInput.text?.insert(index, emoticon.name)
        } else {
          index = mEtInput.text.toString().length
          mEtInput.text?.insert(index, emoticon.name)
        }
        // The whole text is rebuilt as spans, which moves the cursor. That is why focus and
        // selection are restored afterward, just past the inserted name.
        mEtInput.setText(
          EmojiSpanBuilder.build(mEtInput.text.toString(), false),
          TextView.BufferType.SPANNABLE
        )
        mEtInput.requestFocus()
        mEtInput.setSelection(index + emoticon.name.length)
      }

      override fun onBackClicked() {
        delEmoticons()
      }
    })
    onInputListener?.getFragment()?.childFragmentManager?.beginTransaction()
      ?.replace(R.id.frameLayout, fragment)?.commit()
    emoticonsFragment = fragment
  }

  /**
   * Backspace for the panel. If the character before the cursor is "]", it deletes back to the
   * last "[" before the cursor. For "hi[smile]" with the cursor at 9, "[" is at 2, so 2..9 is
   * removed and "hi" remains. Anything else loses one character.
   */
  private fun delEmoticons() {
    val content = mEtInput.text.toString()
    val index = if (mEtInput.hasFocus()) mEtInput.selectionStart else content.length
    if (!TextUtils.isEmpty(content) && index > 0) {
      val str = content.substring(0, index)
      if (str.substring(index - 1, index) == "]") {
        val i = str.lastIndexOf("[")
        if (i >= 0) {
          mEtInput.text?.delete(i, index)
        } else {
          mEtInput.text?.delete(index - 1, index)
        }
      } else {
        mEtInput.text?.delete(index - 1, index)
      }
    }
  }

  /**
   * Runs only after the microphone permission is granted. It closes the panel before flipping
   * voice mode.
   */
  private fun toggleAudio() {
    if (faceImg.isActivated) {
      hideFaceView()
    }
    voiceImg.isActivated = !voiceImg.isActivated
    onClickVoice(voiceImg.isActivated)
  }

  fun dismissGiftBtn() {
    isShowGiftImg = false
    giftImg.visibility = GONE
  }

  val isShowFaceView: Boolean
    get() = mFaceLayout.visibility == VISIBLE

  /**
   * Undoes the registrations made in init.
   */
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    SoftKeyboardListener.unregister(context as Activity)
    mBackPressedCallback.remove()
  }

  /**
   * 关闭弹出框
   */
  fun onTouchCloseDialog(): Boolean {
    // Returns true only if the emoticon panel was open. The keyboard is hidden either way.
    var isOpenLayout = false
    isOpenSoftWindow = false
    KeyboardUtils.hideSoftInput(context, mEtInput)
    if (faceImg.isActivated) {
      hideFaceView()
      isOpenLayout = true
    }
    return isOpenLayout
  }

  override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
    // If focus is lost while the keyboard was rising, the keyboard is hidden and, 100 ms later,
    // the bottom margin resets to 0.
    if (!hasWindowFocus && isOpenSoftWindow) {
      isOpenSoftWindow = false
      KeyboardUtils.hideSoftInput(context, mEtInput)
      postDelayed({
        val set = ConstraintSet()
        set.clone(parent as ConstraintLayout)
        set.connect(id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0)
        set.applyTo(parent as ConstraintLayout)
      }, 100)
    }
    super.onWindowFocusChanged(hasWindowFocus)
  }

  /**
   * Does nothing unless the context is an HActivity. Request code 999 is matched again in
   * onGranted.
   */
  private fun checkAudioPermission() {
    val activity = context as? HActivity<*>
    if (activity != null) {
      activity.requestPermission(999,
        arrayOf(Manifest.permission.RECORD_AUDIO),
        object : HActivity.PermissionCallback {
          override fun onGranted(requestCode: Int) {
            if (requestCode == 999) {
              // Hosts and linkers in a live room get an "occupied" toast instead of voice mode.
              if (ChatPermissionChecker.isInLiveRoom(context) && (LiveRoomManager.getInstance()
                  .isAnchor() || LiveVoiceLinkerManager.getInstance().isLinker())
              ) {
                EventBus.getDefault()
                  .post(ChatFragment.ChatMessageToast(context.getString(R.string.chat_micro_occupied)))
              } else {
                toggleAudio()
              }
            }
          }

          override fun onDenied(requestCode: Int, isPermanent: Boolean) {
            // A permanent denial only posts a toast. Otherwise a dialog offers settings, and any
            // button other than index 0 opens app settings.
            if (isPermanent) {
              EventBus.getDefault()
                .post(ChatFragment.ChatMessageToast(context.getString(R.string.record_permission_failure)))
            } else {
              TipsDialog.Builder()
                .setContent(activity.getString(R.string.request_permission_fail))
                .addButton(activity.getString(R.string.cancel))
                .addButton(activity.getString(R.string.to_setting))
                .show(activity)
                .setOnBtnClickListener {
                  if (it != 0) {
                    ChatPermissionRequester.openAppSettings(activity)
                  }
                }
            }
          }
        })
    }
  }

  /**
   * In half mode this sets the panel height to 185dp. The panel starts GONE at its full height,
   * ready for the grow animation.
   */
  fun setOnInputListener(onInputListener: OnInputListener) {
    this.onInputListener = onInputListener
    val fragment = onInputListener.getFragment()
    if (fragment?.isHalfMode() == true) {
      emoticonsViewHeight = DensityUtils.dp2px(185f)
    }
    mFaceLayout.visibility = GONE
    val param = mFaceLayout.layoutParams as LinearLayout.LayoutParams
    param.height = emoticonsViewHeight
    mFaceLayout.layoutParams = param
  }


  interface OnInputListener {

    /**
     * May return null. Checks written as == true or != true then treat the bar as full mode, and
     * no emoticon fragment can be committed.
     */
    fun getFragment(): ChatFragment?


    /**
     * 界面高度发生改变
     */
    fun onLayoutChanged()

    /**
     * 点击图片
     */
    fun onPictureClick()

    /**
     * 消息发送
     */
    fun onMessageSend(messageInfo: MessageInfo)

    /**
     * 赠送点击
     */
    fun onGiftClick()

    /**
     * 录音状态改变
     * @param state 1：按下
     *              2：抬起
     *              3：移动取消
     *              4：录音时间短
     *              5：录音失败
     */
    fun onRecordStateChange(state: Int)
  }
}
