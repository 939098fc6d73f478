/*
 * Declares an empty GlideImageLoader class with no members.
 */
package com.dalvoza.host.loader

class GlideImageLoader
