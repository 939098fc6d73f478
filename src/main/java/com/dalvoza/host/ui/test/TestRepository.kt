/*
 * Exposes the Address table as LiveData of Resource values. Each call makes its own
 * MutableLiveData and marks it loading on the calling thread. It runs the DAO work on the disk
 * executor, then re-reads the whole table and hands the list back on the main thread. One shared
 * instance wraps a single AddressDao.
 */
package com.dalvoza.host.ui.test

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.common.app.executor.AppExecutors
import com.evbelor.lib_base.data.Resource
import com.dalvoza.host.ui.test.db.Address
import com.dalvoza.host.ui.test.db.AddressDao

class TestRepository private constructor(val addressDao: AddressDao) {

    companion object {
        private var instance: TestRepository? = null
        /**
         * Creation is checked twice, once outside and once inside the class lock, so only one
         * repository is built. Once it exists, the dao passed by later calls is ignored.
         */
        fun getInstance(addressDao: AddressDao): TestRepository {
            if (instance == null) {
                synchronized(TestRepository::class.java) {
                    if (instance == null) {
                        instance = TestRepository(addressDao)
                    }
                }
            }
            return instance!!
        }
    }

    // DAO work runs on AppExecutors.diskIO(); results are handed back through AppExecutors.mainThread()
    fun getAddrs():LiveData<Resource<List<Address>>>{
        val result = MutableLiveData<Resource<List<Address>>>()
        // LiveData.setValue may only run on the main thread, so these methods are meant to be
        // called from it.
        result.setValue(Resource.loading(null))
        AppExecutors.diskIO().execute {
            val all = addressDao.getAll()
            // An empty table is reported as an error with a null payload, not as a success holding
            // an empty list.
            if(all.isNotEmpty()){
               AppExecutors.mainThread().execute { result.setValue(Resource.success(all)) }
            }else{
                AppExecutors.mainThread().execute { result.setValue(Resource.error("history is empty", null)) }
            }

        }
        return result
    }

    fun delAddr(address:Address):LiveData<Resource<List<Address>>>{
        val result = MutableLiveData<Resource<List<Address>>>()
        result.setValue(Resource.loading(null))
        AppExecutors.diskIO().execute {
            addressDao.delete(address)

            // Re-reading after the delete makes the emitted list show the table as it now stands,
            // not just the removed row.
            val all = addressDao.getAll()
            if(all.isNotEmpty()){
                AppExecutors.mainThread().execute { result.setValue(Resource.success(all)) }
            }
        }
        return result
    }

    fun saveAddr(vararg addrs: Address):LiveData<Resource<List<Address>>>{
        val result = MutableLiveData<Resource<List<Address>>>()
        result.setValue(Resource.loading(null))
        AppExecutors.diskIO().execute {
            // With the DAO's REPLACE conflict strategy, saving an address whose key already exists
            // overwrites that row.
            addressDao.insertAll(*addrs)

            val all = addressDao.getAll()
            if(all.isNotEmpty()){
                AppExecutors.mainThread().execute { result.setValue(Resource.success(all)) }
            }
        }
        return result
    }

}
