/*
 * Reads the signed-in Firebase user as a UserProfile and starts Firebase password reset emails.
 */
package com.cylevex.livetv.data.firebase

import com.cylevex.livetv.domain.model.UserProfile
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FirebaseGateway(private val auth: FirebaseAuth = FirebaseAuth.getInstance()) {
    suspend fun currentFirebaseUser(): UserProfile? {
        val user = auth.currentUser ?: return null
        val email = user.email ?: return null
        // The id is 0 and, without a display name, the name is the part of the email before '@'.
        return UserProfile(id = 0, name = user.displayName ?: email.substringBefore('@'), email = email)
    }

    suspend fun sendPasswordReset(email: String) = withContext(Dispatchers.IO) {
        auth.sendPasswordResetEmail(email.trim())
    }
}
