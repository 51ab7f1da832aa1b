package core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File

private var store: DataStore<Preferences>? = null

/**
 * The app's key/value store: one DataStore per process (file files/datastore/nimbus.preferences_pb),
 * whichever Context reaches it. DataStore allows only one active instance per file.
 */
val Context.dataStore: DataStore<Preferences>
  get() = synchronized(PreferenceDataStoreFactory) {
    store ?: PreferenceDataStoreFactory.create {
      File(applicationContext.filesDir, "datastore/nimbus.preferences_pb")
    }.also { store = it }
  }
