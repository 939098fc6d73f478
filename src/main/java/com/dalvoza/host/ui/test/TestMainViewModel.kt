/*
 * Passes the screen's history reads and writes straight through to TestRepository and keeps no
 * state of its own.
 */
package com.dalvoza.host.ui.test

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.dalvoza.host.ui.test.db.Address
import com.evbelor.lib_base.data.Resource

class TestMainViewModel(private val repository: TestRepository) : ViewModel() {
    /** A fresh query each time it is read. */
    val addresses: LiveData<Resource<List<Address>>>
        get() = repository.getAddrs()

    /**
     * The result is whatever the repository call returns.
     */
    fun insert(address: Address) = repository.saveAddr(address)

    fun delete(address: Address) = repository.delAddr(address)
}
