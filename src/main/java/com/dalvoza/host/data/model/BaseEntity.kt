/*
 * Wraps an answer: a numeric code, an optional message, and a typed payload.
 */
package com.dalvoza.host.data.model

class BaseEntity<T>(val code: Int, val message: String?, val data: T)
