package com.zd.xaqrsdk.base

import android.os.Handler
import android.os.Looper
import com.zd.xaqrsdk.network.ResponseThrowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class BaseViewModel {
    /**
     * Runs the request off the main thread; on the main thread, a "0000" answer's data goes to
     * success, any other status or failure to error as a ResponseThrowable, then complete runs.
     * No dialog exists in this SDK, so isShowDialog has nothing to show.
     */
    fun launchOnlyresult(
        block: suspend CoroutineScope.() -> BaseBean<*>,
        success: (Any?) -> Unit,
        error: (ResponseThrowable) -> Unit,
        complete: () -> Unit,
        isShowDialog: Boolean
    ) {
        val main = Handler(Looper.getMainLooper())
        CoroutineScope(Dispatchers.IO).launch {
            val outcome: () -> Unit = try {
                val result = block()
                if (result.isSuccess()) {
                    { success(result.data) }
                } else {
                    { error(ResponseThrowable(result.status.toIntOrNull() ?: -1, result.message)) }
                }
            } catch (e: Throwable) {
                { error(ResponseThrowable.from(e)) }
            }
            main.post {
                outcome()
                complete()
            }
        }
    }
}
