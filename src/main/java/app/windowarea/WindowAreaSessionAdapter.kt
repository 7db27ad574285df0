/*
 * Wraps a WindowAreaController so that all of its members forward to it, and adds listener-style
 * access to its windowAreaInfos flow. Registering passes the executor, the listener and that flow
 * to the connector. Removing hands only the listener back to the connector.
 */
package app.windowarea

import androidx.core.util.Consumer
import androidx.window.area.WindowAreaController
import androidx.window.area.WindowAreaInfo
import androidx.window.core.ExperimentalWindowApi
import app.pririlio.CallbackFlowConnector
import java.util.concurrent.Executor

@ExperimentalWindowApi
class WindowAreaSessionAdapter internal constructor(
    private val controller: WindowAreaController,
    private val callbackAdapter: CallbackFlowConnector,
) : WindowAreaController by controller {

    constructor(controller: WindowAreaController)
            : this(controller, CallbackFlowConnector())

    fun addInfoListener(
        executor: Executor,
        listener: Consumer<List<WindowAreaInfo>>
    ) {
        callbackAdapter.connect(executor, listener, controller.windowAreaInfos)
    }

    fun removeInfoListener(listener: Consumer<List<WindowAreaInfo>>) {
        callbackAdapter.disconnect(listener)
    }
}
