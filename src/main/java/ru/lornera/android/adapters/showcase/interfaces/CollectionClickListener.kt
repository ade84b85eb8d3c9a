/*
 * Receives showcase collection taps, either the all-collections title or one tapped collection
 * passed through.
 */
package ru.lornera.android.adapters.showcase.interfaces

import ru.lornera.android.domain.models.collections.CollectionsResult

interface CollectionClickListener {
    fun onAllCollectionsClick()
    fun onCollectionClick(collection: CollectionsResult.Collection)
}
