/*
 * Names four clip kinds a group item can take: First, None, Last, Full.
 */
package com.belvodor.csb.settings.utils

enum class GroupItemClip {
    First, None, Last, Full
}
