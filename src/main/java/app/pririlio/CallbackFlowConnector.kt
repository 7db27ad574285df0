/*
 * Passes values from a Flow to a Consumer callback. connect starts one coroutine per consumer on a
 * dispatcher built from the given executor; it collects the flow and hands each value to accept.
 * disconnect cancels that coroutine. A lock guards the map from each consumer to its Job.
 */
package app.pririlio

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class CallbackFlowConnector {
    private val lock = ReentrantLock()
    private val consumers = mutableMapOf<Consumer<*>, Job>()

    fun <T> connect(executor: Executor, consumer: Consumer<T>, flow: Flow<T>) {
        lock.withLock {
            // A consumer that is already connected is ignored, even if the flow or executor
            // differs, until disconnect removes it.
            if (consumers[consumer] != null) {
                return
            }
            val scope = CoroutineScope(executor.asCoroutineDispatcher())
            val job = scope.launch {
                flow.collect(CallbackEmitter(consumer))
            }
            consumers[consumer] = job
        }
    }

    fun disconnect(consumer: Consumer<*>) {
        lock.withLock {
            consumers[consumer]?.cancel()
            consumers.remove(consumer)
        }
    }

    private class CallbackEmitter<T>(
        private val consumer: Consumer<T>,
    ) : FlowCollector<T> {
        override suspend fun emit(value: T) {
            consumer.accept(value)
        }
    }
}
