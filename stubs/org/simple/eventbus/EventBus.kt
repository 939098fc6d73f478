// Small replacement for AndroidEventBus (not served here): post hands an event to the subscribers
// registered under its tag.
package org.simple.eventbus

class EventBus {
    private val subscribers = HashMap<String, MutableList<(Any?) -> Unit>>()

    fun register(tag: String, subscriber: (Any?) -> Unit) {
        subscribers.getOrPut(tag) { ArrayList() }.add(subscriber)
    }

    fun post(event: Any?, tag: String) {
        // Subscribers run on the posting thread, not on the main thread as AndroidEventBus does by
        // default.
        subscribers[tag]?.toList()?.forEach { it(event) }
    }

    companion object {
        private val bus = EventBus()

        @JvmStatic
        fun getDefault() = bus
    }
}
