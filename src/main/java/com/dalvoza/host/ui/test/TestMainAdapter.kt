/*
 * Binds each Address to a row showing its text. The row's delete button removes the address
 * through the view model and from the adapter's data, then redraws the list.
 */
package com.dalvoza.host.ui.test

import android.widget.Button
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvoza.host.ui.test.db.Address
import com.dalvoza.xm.R

class TestMainAdapter(layoutResId: Int, data: ArrayList<Address>, val vm: TestMainViewModel) : BaseQuickAdapter<Address, BaseViewHolder>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder, item: Address) {
        helper.setText(R.id.name, item.address)
        // The listener is set again on every bind, so it always refers to the item currently shown
        // in that row.
        helper.getView<Button>(R.id.btn_del).setOnClickListener {
            vm.delete(item)
            data.remove(item)
            notifyDataSetChanged()
        }
    }
}
