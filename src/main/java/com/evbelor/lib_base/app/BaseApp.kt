/*
 * An open Application subclass with no behaviour of its own, meant to be extended.
 */
package com.evbelor.lib_base.app

import android.app.Application

open class BaseApp : Application()
