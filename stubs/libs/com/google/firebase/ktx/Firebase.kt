// Stand-in for Firebase's Kotlin entry point (see FirebaseAnalytics.kt).
package com.google.firebase.ktx

object Firebase
