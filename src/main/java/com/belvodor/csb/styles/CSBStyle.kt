/*
 * Empty object serving only as receiver for the style preset extensions.
 */
package com.belvodor.csb.styles

object CSBStyle
