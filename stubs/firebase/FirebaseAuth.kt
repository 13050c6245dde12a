// Stand-in for Firebase Authentication (com.google.firebase.auth), which can't be had here: only the
// members FirebaseGateway calls. Nobody is signed in; a password reset request only has its address checked.
package com.google.firebase.auth

abstract class FirebaseUser {
    abstract val displayName: String?
    abstract val email: String?
}

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser? = null

    // Completes at once: a malformed address throws, as Firebase's task would fail.
    fun sendPasswordResetEmail(email: String) {
        require(EMAIL.matches(email)) { "The email address is badly formatted." }
    }

    companion object {
        private val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
