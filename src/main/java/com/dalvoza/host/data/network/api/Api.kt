/*
 * Holds, as companion values, a domain name used in request headers and a base address string.
 */
package com.dalvoza.host.data.network.api

class Api {

    companion object {

        const val HSY_DOMAIN_NAME = "HSY"

        val APP_HSY_DOMAIN = "https://shop.example"
    }
}
