/*
 * Binds each ContactModel into one row: the name goes to R.id.name and the phone to R.id.phone of
 * the layout passed in. BaseQuickAdapter owns the list and the view holders.
 */
package com.dalvoza.host.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalvoza.host.data.model.ContactModel
import com.dalvoza.xm.R

class ContactAdapter(layoutResId: Int, data: ArrayList<ContactModel>) :
    BaseQuickAdapter<ContactModel, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: ContactModel) {
        holder.setText(R.id.name, item.name).setText(R.id.phone, item.phone)
    }
}
