/*
 * One contact row as ContactAdapter shows it; either field may be null.
 */
package com.dalvoza.host.data.model

class ContactModel(val name: String?, val phone: String?)
