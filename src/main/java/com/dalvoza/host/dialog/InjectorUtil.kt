/*
 * Builds screen factories by wiring them to repositories: WebFactory gets the shared
 * VersionRepository, built with the NetworkManager singleton, and TestMainFactory gets a
 * TestRepository over AppDatabase's address DAO.
 */
package com.dalvoza.host.dialog

import android.content.Context
import com.dalvoza.host.app.MyApp
import com.dalvoza.host.data.VersionRepository
import com.dalvoza.host.data.network.NetworkManager
import com.dalvoza.host.ui.test.TestRepository
import com.dalvoza.host.ui.test.db.AppDatabase
import com.shared.mes.ui.packingcodecopy.TestMainFactory
import com.shared.mes.ui.packingcodecopy.WebFactory

object InjectorUtil {
    fun getWebFactory(context: Context): WebFactory {
        return WebFactory(getVersionRepository(context))
    }


    private fun getTestRepository(): TestRepository {
        // The database is opened with the MyApp instance, so this method needs no context from the
        // caller.
        return TestRepository.getInstance(AppDatabase.getDatabase(MyApp.getInstance()).addressDao())
    }

    private fun getVersionRepository(context: Context): VersionRepository {
        return VersionRepository.getInstance(context, NetworkManager.getInstance())
    }


    /**测试用的提供者*/
    fun getTestMainFactory(): TestMainFactory {
        return TestMainFactory(getTestRepository())
    }



}
