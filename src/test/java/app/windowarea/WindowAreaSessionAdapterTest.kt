/*
 * Checks that WindowAreaSessionAdapter turns the controller's flow of window-area lists into
 * listener callbacks. The controller is a stub: its only live part is a shared flow the test emits
 * into, and its transfer and presentation calls do nothing. Listeners are registered with
 * Runnable::run, which runs each delivery on the thread that hands it over.
 */
package app.windowarea

import android.app.Activity
import android.os.Binder
import androidx.core.util.Consumer
import androidx.window.area.WindowAreaController
import androidx.window.area.WindowAreaInfo
import androidx.window.area.WindowAreaPresentationSessionCallback
import androidx.window.area.WindowAreaSessionCallback
import androidx.window.core.ExperimentalWindowApi
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.concurrent.Executor

@OptIn(ExperimentalWindowApi::class)
class WindowAreaSessionAdapterTest {
    /** The system's window areas, as the controller reports them. */
    private val infos = MutableSharedFlow<List<WindowAreaInfo>>()
    private val controller = object : WindowAreaController {
        override val windowAreaInfos = infos
        override fun transferActivityToWindowArea(token: Binder, activity: Activity, executor: Executor, windowAreaSessionCallback: WindowAreaSessionCallback) = Unit
        override fun presentContentOnWindowArea(token: Binder, activity: Activity, executor: Executor, windowAreaPresentationSessionCallback: WindowAreaPresentationSessionCallback) = Unit
    }

    @Test
    fun listenerGetsEachListOnceUntilRemoved() {
        val adapter = WindowAreaSessionAdapter(controller)
        val received = ArrayList<List<WindowAreaInfo>>()
        val listener = Consumer<List<WindowAreaInfo>> { received.add(it) }
        adapter.addInfoListener(Runnable::run, listener)
        // Adding the same listener twice still gives one delivery per list, as the count of two
        // after two emits shows.
        adapter.addInfoListener(Runnable::run, listener)
        val first = ArrayList<WindowAreaInfo>()
        val second = ArrayList<WindowAreaInfo>()
        // Each list reaches the listener as the same object that was emitted.
        runBlocking { infos.emit(first); infos.emit(second) }
        assertEquals(2, received.size)
        assertSame(first, received[0])
        assertSame(second, received[1])
        adapter.removeInfoListener(listener)
        // After removal, an emit no longer reaches the listener.
        runBlocking { infos.emit(first) }
        assertEquals(2, received.size)
    }
}
