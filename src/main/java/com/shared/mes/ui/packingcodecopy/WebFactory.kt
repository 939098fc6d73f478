/*
 * Always returns a new WebViewModel over the given VersionRepository. It ignores modelClass, so it
 * only fits requests for that class.
 */
package com.shared.mes.ui.packingcodecopy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalvoza.host.data.VersionRepository
import com.dalvoza.host.ui.web.WebViewModel

class WebFactory(private val repository: VersionRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = WebViewModel(repository) as T
}
