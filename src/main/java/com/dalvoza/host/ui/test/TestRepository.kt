package com.dalvoza.host.ui.test

import androidx.lifecycle.LiveData
import androidx.lifecycle.r
import com.b.a.a.a_2
import com.evbelor.lib_base.data.Resource
import com.dalvoza.host.ui.test.db.Address
import com.dalvoza.host.ui.test.db.AddressDao

class TestRepository private constructor(val addressDao: AddressDao) {

    companion object {
        private var instance: TestRepository? = null
        /**
         * The DAO from the first call is kept; later calls return that same instance and ignore
         * the DAO they pass.
         */
        fun getInstance(addressDao: AddressDao): TestRepository {
            if (instance == null) {
                synchronized(TestRepository::class.java) {
                    // Checked again inside the lock so threads that raced past the first check
                    // still build only one instance.
                    if (instance == null) {
                        instance = TestRepository(addressDao)
                    }
                }
            }
            return instance!!
        }
    }

    // DAO work runs on a_2.a.a(); results are handed back through a_2.a.c()
    fun getAddrs():LiveData<Resource<List<Address>>>{
        val result = r<Resource<List<Address>>>()
        result.b(Resource.loading(null))
        a_2.a.a().execute {
            val all = addressDao.getAll()
            // An empty table is reported as an error, not as an empty success.
            if(all.isNotEmpty()){
               a_2.a.c().execute { result.b(Resource.success(all)) }
            }else{
                a_2.a.c().execute { result.b(Resource.error("history is empty", null)) }
            }

        }
        return result
    }

    fun delAddr(address:Address):LiveData<Resource<List<Address>>>{
        val result = r<Resource<List<Address>>>()
        result.b(Resource.loading(null))
        a_2.a.a().execute {
            addressDao.delete(address)

            val all = addressDao.getAll()
            // If the table is empty afterwards, no value follows the loading state.
            if(all.isNotEmpty()){
                a_2.a.c().execute { result.b(Resource.success(all)) }
            }
        }
        return result
    }

    fun saveAddr(vararg addrs: Address):LiveData<Resource<List<Address>>>{
        val result = r<Resource<List<Address>>>()
        result.b(Resource.loading(null))
        a_2.a.a().execute {
            addressDao.insertAll(*addrs)

            val all = addressDao.getAll()
            if(all.isNotEmpty()){
                a_2.a.c().execute { result.b(Resource.success(all)) }
            }
        }
        return result
    }

}
