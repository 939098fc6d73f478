/*
 * Runs TestMainActivity through its address history. Blank input is refused. Each typed address
 * opens XZSActivity with a url extra and is stored once, and the list mirrors the stored rows. A
 * row's delete button removes that address from both the database and the list.
 */
package com.dalvoza.host

import com.dalvoza.host.ui.test.TestMainActivity
import com.dalvoza.host.ui.test.db.AppDatabase
import com.dalvoza.host.ui.xiaozishe.XZSActivity
import com.dalvoza.xm.R
import kotlinx.android.synthetic.main.activity_test_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun stored(): List<String> {
        var all = emptyList<String>()
        // Queries on a new thread and joins it, so the caller gets the rows at once without
        // reading the database on the main thread. Sorting makes the result independent of row
        // order.
        thread { all = AppDatabase.getDatabase(app).addressDao().getAll().map { it.address }.sorted() }.join()
        return all
    }

    /**
     * Takes the next started activity off Robolectric's queue, so each launch is seen only once;
     * null means nothing was started.
     */
    private fun opened() = shadowOf(app).nextStartedActivity?.let { it.component!!.className to it.getStringExtra("url") }

    @Test
    fun storesOpensAndDeletesTypedAddresses() {
        val screen = start(TestMainActivity::class.java).get()
        waitFor { toast() == "history is empty" }

        screen.et_addr.setText("  ")
        screen.btn_go.performClick()
        assertEquals("请输入地址", toast())
        assertNull(opened())
        assertEquals(emptyList<String>(), stored())

        // The repeated address opens again but must not add a row, so two rows remain.
        for (address in listOf("https://a.example", "https://b.example", "https://a.example")) {
            screen.et_addr.setText(address)
            screen.btn_go.performClick()
            assertEquals(XZSActivity::class.java.name to address, opened())
        }
        waitFor { screen.addrs.size == 2 && screen.recyclerview.childCount == 2 }
        assertEquals(listOf("https://a.example", "https://b.example"), stored())
        // Only texts starting with https are kept, so other texts in the rows do not disturb the
        // comparison.
        assertEquals(stored(), texts(screen.recyclerview).filter { it.startsWith("https") }.sorted())

        val row = screen.recyclerview.findViewHolderForAdapterPosition(0)!!.itemView
        // Read before deleting, because the list changes once the row is gone.
        val shown = screen.addrs[0].address
        row.performClick()
        assertEquals(XZSActivity::class.java.name to shown, opened())
        row.findViewById<android.view.View>(R.id.btn_del)!!.performClick()
        waitFor { stored().size == 1 && screen.recyclerview.childCount == 1 }
        assertEquals(listOf(stored()[0]), screen.addrs.map { it.address })
        assertFalse(shown in stored())
    }
}
