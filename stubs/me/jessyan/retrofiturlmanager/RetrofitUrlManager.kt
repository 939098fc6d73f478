// Replacement for RetrofitUrlManager (not served here): a request carrying a Domain-Name header goes,
// without that header, to the scheme, host and port registered under that name.
package me.jessyan.retrofiturlmanager

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import java.util.concurrent.ConcurrentHashMap

class RetrofitUrlManager private constructor() {
    private val domains = ConcurrentHashMap<String, HttpUrl>()

    fun putDomain(domainName: String, domainUrl: String) {
        domains[domainName] = HttpUrl.get(domainUrl)
    }

    fun with(builder: OkHttpClient.Builder): OkHttpClient.Builder = builder.addInterceptor { chain ->
        val request = chain.request()
        val base = request.header(DOMAIN_NAME)?.let { domains[it] }
        if (base == null) {
            chain.proceed(request)
        } else {
            // The registered URL's path is dropped here, while RetrofitUrlManager also puts the
            // domain's path segments in front.
            val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
            chain.proceed(request.newBuilder().removeHeader(DOMAIN_NAME).url(url).build())
        }
    }

    companion object {
        private const val DOMAIN_NAME = "Domain-Name"
        private val manager = RetrofitUrlManager()

        @JvmStatic
        fun getInstance() = manager
    }
}
