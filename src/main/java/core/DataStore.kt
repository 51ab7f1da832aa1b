package core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The app's key/value store: one DataStore per process (file files/datastore/nimbus.preferences_pb),
 * whichever Context reaches it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "nimbus")
