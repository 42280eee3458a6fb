package org.amnezia.awg.util

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Turns an error into a message for the user: the deepest cause's message, or a plain phrase for
 * network failures.
 */
object ErrorMessages {
    @JvmStatic
    operator fun get(throwable: Throwable?): String {
        if (throwable == null) return "Неизвестная ошибка"
        var cause: Throwable = throwable
        while (cause.cause != null && cause.cause !== cause) cause = cause.cause!!
        return when (cause) {
            is UnknownHostException -> "Сервер недоступен. Проверьте интернет."
            is SocketTimeoutException -> "Сервер не отвечает. Попробуйте позже."
            is SSLException -> "Не удалось установить защищённое соединение."
            else -> cause.message?.takeIf { it.isNotBlank() } ?: cause.javaClass.simpleName
        }
    }
}
