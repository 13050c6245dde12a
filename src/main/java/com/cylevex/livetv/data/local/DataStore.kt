/*
 * Gives Context one Preferences DataStore named clicksub; the delegate keeps a single instance per
 * process, which DataStore needs for each file.
 */
package com.cylevex.livetv.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.clickSubDataStore: DataStore<Preferences> by preferencesDataStore(name = "clicksub")
