package com.live.voice_room.live2

import app.live.dialog.AdminManager
import app.live.dialog.BlackListManager
import admin.AdminControl
import blacklist.BlackListApi
import callback.BlackListCallback
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.callApi
import kh.ApiCallback
import kh.ResultCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.Live2State

/**
 * Managing users of a room and its lists (the calls of jobs L22–L23; their dialogs wait for the
 * user card, which needs the gift dialog): admin, mute, black list, each list and its removal.
 */
@RunWith(RobolectricTestRunner::class)
class RoomManageTest {

    private val host = AppHost()
    private val live = Live2Host(host)

    @After
    fun tearDown() {
        live.leave()
        host.close()
    }

    private fun <T> await(start: ((T?, Int?, String?) -> Unit) -> Unit): Triple<T?, Int?, String?> {
        var answer: Triple<T?, Int?, String?>? = null
        start { data, code, msg -> answer = Triple(data, code, msg) }
        assertTrue(host.run(5_000) { answer != null })
        return answer!!
    }

    @Test
    fun anchorManagesUsersAndLists() {
        val alice = live.user(13800000001)
        val bob = live.user(13800000002)
        val carol = live.user(13800000003)
        val room = live.roomOf(alice)
        live.enter(alice, room)
        room.members += carol.id
        val extra = Live2State.of(host.server.state).extra(room)

        val made = await<Any> { done ->
            AdminManager.addAdmin(bob.id, object : ResultCallback {
                override fun onSuccess(data: Any?) = done(data, null, null)
                override fun onError(code: Int, msg: String?) = done(null, code, msg)
            })
        }
        assertEquals(null, made.second)
        assertEquals(setOf(bob.id), extra.admins.toSet())
        assertEquals(listOf("Bob"), callApi(LiveApi.instance.controlList(room.id, "", 1, 15)).first!!.result!!.map { it.nickname })

        callApi(LiveApi.instance.shutUpAdd(room.id, carol.id))
        assertEquals(listOf(carol.id), callApi(LiveApi.instance.getShutUpList(room.id, null, 1, 15)).first!!.result!!.map { it.userId })
        callApi(LiveApi.instance.shutUpRemove(room.id, carol.id))
        assertEquals(2, callApi(LiveApi.instance.getShutUpList(room.id, null, 1, 15)).second!!.code)

        await<Any> { done ->
            BlackListManager.addBlack(carol.id, object : ResultCallback {
                override fun onSuccess(data: Any?) = done(data, null, null)
            })
        }
        assertTrue(carol.id !in room.members)
        assertEquals(listOf("Carol"), callApi(LiveApi.instance.blackListList(room.id, "car", 1, 15)).first!!.result!!.map { it.nickname })
        await<Any> { done ->
            BlackListApi.removeBlack(carol.id, object : BlackListCallback() {
                override fun onSuccess(obj: Any?) = done(obj, null, null)
                override fun onError(errCode: Int, msg: String?) = done(null, errCode, msg)
            })
        }
        assertTrue(extra.blacks.isEmpty())

        await<Any?> { done ->
            AdminControl.removeAdmin(bob.id, object : ApiCallback<Any?> {
                override fun onSuccess(data: Any?) = done(data, null, null)
            })
        }
        assertTrue(extra.admins.isEmpty())
    }

    @Test
    fun audienceMayNotManage() {
        val alice = live.user(13800000001)
        val bob = live.user(13800000002)
        val room = live.roomOf(alice)
        live.enter(bob, room)
        val refused = await<Any> { done ->
            AdminManager.addAdmin(alice.id, object : ResultCallback {
                override fun onSuccess(data: Any?) = done(data, null, null)
                override fun onError(code: Int, msg: String?) = done(null, code, msg)
            })
        }
        assertEquals("Only the anchor or an admin may do this", refused.third)
        assertEquals("Only the anchor or an admin may do this", callApi(LiveApi.instance.shutUpAdd(room.id, alice.id)).second!!.message)
    }
}
