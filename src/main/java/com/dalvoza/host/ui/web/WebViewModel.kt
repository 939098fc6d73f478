/*
 * Hands the version query map straight to VersionRepository and returns its LiveData unchanged,
 * keeping no state of its own between calls.
 */
package com.dalvoza.host.ui.web

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.evbelor.lib_base.data.Resource
import com.dalvoza.host.data.VersionRepository
import com.dalvoza.host.data.model.BaseEntity
import com.dalvoza.host.data.model.VersionEntity

class WebViewModel(val repository: VersionRepository) : ViewModel() {
    fun GetVersion(map: Map<String, String>): LiveData<Resource<BaseEntity<VersionEntity>>> = repository.getVersion(map)
}
