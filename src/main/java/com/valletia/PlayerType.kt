/*
 * Lists player kinds by string code; fromCode matches case-insensitively and returns N1 for null
 * or unknown codes.
 */
package com.valletia

enum class PlayerType(val code: String) {
    N1("n1"),
    NS("nova"),
    SK("sk");

    companion object {
        val default = N1
        fun fromCode(code: String?): PlayerType {
            return PlayerType.entries.find { it.code.equals(code, ignoreCase = true) } ?: default
        }
    }
}
