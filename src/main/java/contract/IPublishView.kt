package contract

import com.hray.library.bean.ImageItem
import com.hray.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView

/** The publish screen as its presenter sees it: what was entered, and the topics to show. */
interface IPublishView : HMvpView {
    /** Diamonds to pay for viewing the post, 0 for a free post. */
    fun getPayMoney(): Int

    fun getInputText(): String

    fun getSelectedLabel(): LabelBean?

    /** 1 images, 2 voice, 3 video, 4 text. */
    fun getPublishType(): Int

    fun getImageList(): List<ImageItem>

    fun getVoiceData(): PublishMediaVoiceView.AudioItem?

    fun getVideoData(): ImageItem?

    fun onLabelsLoaded(labelBeans: List<LabelBean>)
}
