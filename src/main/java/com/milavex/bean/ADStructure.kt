/*
 * Holds one immutable record made of a length, a type string and a data string.
 */
package com.milavex.bean

class ADStructure (val length: Int, val type: String, val data: String)
