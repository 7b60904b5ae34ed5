/*
 * Polls the node state every five seconds in viewModelScope. Once the state is RUNNING, it emits a
 * single NodeStateUpdate(true) effect that the UI collects as a flow.
 */
package com.qiniu.upd.module_worker.guidance

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.qiniu.logger.Logger
import com.qiniu.qbaseframe.vm.QViewModel
import com.qiniu.upd.sdk.Jarvis
import com.qiniu.upd.sdk.NodeState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class WindowViewModel(application: Application) : QViewModel(application) {
    /**
     * The channel has default capacity, so send suspends until the UI receives the effect.
     */
    private val _uiEffect = Channel<WindowDialogUIEffect>()
    val uiEffect: Flow<WindowDialogUIEffect> = _uiEffect.receiveAsFlow()

    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Each call starts its own polling loop, and after the RUNNING effect the loop still waits one
     * more delay before it ends.
     */
    fun startFetch() {
        viewModelScope.launch {
            try {
                var finish = false
                while (finish.not()) {
                    val nodeState = Jarvis.getNodeState()
                    Logger.d("nodeStateScheduler Jarvis.getNodeState() $nodeState")
                    if (nodeState == NodeState.RUNNING) {
                        finish = true
                        _uiEffect.send(WindowDialogUIEffect.NodeStateUpdate(true))
                    }
                    delay(5000)
                }
            } catch (e: Exception) {
                // Cancellation of viewModelScope also lands here as an exception and ends the
                // loop.
                e.printStackTrace()
            }
        }
    }
}
