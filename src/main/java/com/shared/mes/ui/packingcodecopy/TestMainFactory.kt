/*
 * Always returns a new TestMainViewModel over the given repository. It ignores modelClass, so it
 * only fits requests for that class.
 */
package com.shared.mes.ui.packingcodecopy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dalvoza.host.ui.test.TestMainViewModel
import com.dalvoza.host.ui.test.TestRepository

class TestMainFactory(private val repository: TestRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = TestMainViewModel(repository) as T
}
