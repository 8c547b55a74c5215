package com.live.voice_room.bussness.db

import com.alibaba.fastjson.JSON
import utils.PreferenceStore

/**
 * The app's local store. It keeps the chat-enable check results of the chat screen, one per user
 * and friend, in the app's preferences.
 */
class AppDatabase private constructor() {

    /** A stored chat-enable check: the server's answer as JSON and when it was made (ms). */
    class ChatEnableResult {
        var uid: Long = 0
        var checkUid: Long = 0
        var result: String? = null
        var createTime: Long = 0
    }

    /** Reads and writes [ChatEnableResult]s. */
    class ChatEnableResultDao {

        private fun key(uid: Long, checkUid: Long) = "chatEnableResult_${uid}_$checkUid"

        /** The stored check of [uid] about [checkUid], or null. */
        fun findByCheckUid(uid: Long, checkUid: Long): ChatEnableResult? {
            val json = PreferenceStore.getInstance().getString(key(uid, checkUid))
            if (json.isEmpty()) return null
            return try {
                JSON.parseObject(json, ChatEnableResult::class.java)
            } catch (e: Exception) {
                null
            }
        }

        /** Stores [result], replacing the earlier check of the same pair. */
        fun insert(result: ChatEnableResult) {
            PreferenceStore.getInstance().putString(key(result.uid, result.checkUid), JSON.toJSONString(result))
        }

        /** Forgets the check of [uid] about [checkUid]. */
        fun delete(uid: Long, checkUid: Long) {
            PreferenceStore.getInstance().putString(key(uid, checkUid), "")
        }
    }

    private val chatEnableResultDao = ChatEnableResultDao()

    fun acheChatEnableResultDao(): ChatEnableResultDao = chatEnableResultDao

    companion object {
        private val database = AppDatabase()

        @JvmStatic
        fun getInstance(): AppDatabase = database
    }
}
