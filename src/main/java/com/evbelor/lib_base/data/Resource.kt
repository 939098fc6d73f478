/*
 * Pairs a result with a state code. The factories fix the code: for example, error("x", old) gives
 * state 1 with message "x" and keeps the old data.
 */
package com.evbelor.lib_base.data

/**
 * state: 0 success, 1 error, 2 loading.
 */
class Resource<T>(val state: Int, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?) = Resource(0, data, null)

        fun <T> error(message: String?, data: T?) = Resource(1, data, message)

        fun <T> loading(data: T?) = Resource(2, data, null)
    }
}
