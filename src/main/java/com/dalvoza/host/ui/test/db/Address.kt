/*
 * A Room entity whose primary key is the address text itself.
 */
package com.dalvoza.host.ui.test.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class Address(@PrimaryKey var address: String)
