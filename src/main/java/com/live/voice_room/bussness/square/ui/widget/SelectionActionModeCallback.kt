package com.live.voice_room.bussness.square.ui.widget

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/** Keeps the cut/copy/paste menu off the publish text, so the topic at its start stays whole. */
class SelectionActionModeCallback : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean = false

    override fun onDestroyActionMode(mode: ActionMode?) {}
}
