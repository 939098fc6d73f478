/*
 * Lists every phone entry from the device contacts and opens the dialer for a tapped row. initView
 * builds the adapter over the shared contacts list and then asks for the read-contacts permission.
 * If it is granted, readContact fills that same list and notifies the adapter. The adapter must
 * therefore exist before readContact runs.
 */
package com.dalvoza.host.ui.contact

import android.Manifest
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import io.reactivex.functions.Consumer
import com.blankj.utilcode.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evbelor.lib_base.base.BaseActivity
import com.dalvoza.host.adapter.ContactAdapter
import com.dalvoza.host.data.model.ContactModel
import com.dalvoza.xm.R
import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseActivity() {

    lateinit var adapter: ContactAdapter
    // The adapter wraps this exact list, so rows appended here appear after notifyDataSetChanged,
    // and click positions index it directly.
    var contacts:ArrayList<ContactModel> = ArrayList()

    override fun getContentView(): Int = R.layout.activity_contact

    override fun initData() {
    }

    override fun getAct(): Context = this

    override fun initView() {
        topbar.setTitle("获取通讯录")
        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        adapter = ContactAdapter(R.layout.item_contact, contacts)
        // Reverse layout is on, so the first row read from the cursor is drawn at the bottom.
        recyclerview.setLayoutManager(LinearLayoutManager(this,LinearLayoutManager.VERTICAL, true))
        recyclerview.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerview.setAdapter(adapter)
        adapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contacts[position].phone))
            startActivity(intent)
        }
        RxPermissions(this).request(Manifest.permission.READ_CONTACTS).subscribe(object :Consumer<Boolean>{
            override fun accept(granted: Boolean?) {
                // The non-null assertion throws if the permission result arrives as null.
                if (granted!!){
                    readContact()
                }else{
                    ToastUtils.showShort("您拒绝访问通讯录")
                }
            }
        })
    }

    fun readContact(){
        var cursor: Cursor? = null
        try {
            // A null projection returns all columns, and each phone row is one entry, so a contact
            // with two numbers is listed twice.
            cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    val phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    val model = ContactModel(phoneName,phoneNumber)
                    // Rows are appended without clearing, so a second call to readContact would
                    // add duplicates.
                    contacts.add(model)
                }
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing in finally releases the cursor on success and after a caught exception.
            cursor?.close()
        }

    }
}
