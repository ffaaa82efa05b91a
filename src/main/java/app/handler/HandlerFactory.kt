package app.handler

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Holds one shared main-looper handler built in async mode; any failure while building it leaves
 * the value null instead of failing object initialization.
 */
object HandlerFactory {
    // Main loop Handler 객체 생성
    private val mainHandler = runCatching { createHandler(Looper.getMainLooper(), true).asCoroutineDispatcher() }.getOrNull()

    // Handler 생성 메소드
    /** 첫번째 매개변수 = Looper 주입, 두번째 매개변수 = 비동기 모드 사용 여부 */
    @JvmStatic
    @SuppressLint("DiscouragedPrivateApi", "SoonBlockedPrivateApi")
    inline fun createHandler(looper: Looper, async: Boolean): Handler {
        // Non-async requests always get a plain Handler; only the async path uses reflection.
        return if (async) when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            // API 28 미만: 비동기 생성자를 리플렉션으로 호출하고, 생성자가 없으면 일반 Handler 사용
            else -> {
                // If the hidden three-argument constructor is absent, this returns a normal
                // synchronous Handler from the whole function.
                val constructor = try {
                    Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
                } catch (e: NoSuchMethodException) {
                    return Handler(looper)
                }
                constructor.newInstance(looper, null, true)
            }
        } else Handler(looper)
    }
}
