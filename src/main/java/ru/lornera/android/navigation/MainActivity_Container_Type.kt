/*
 * Lists nine navigation containers, each tied through containerViewId to a view ID in the app's
 * resources, so code can go from a container kind to its view ID.
 */
package ru.lornera.android.navigation

import ru.lornera.android.R

/**
 * Типы контейнеров для навигации между ними
 */
enum class MainActivity_Container_Type(val containerViewId: Int) {

    /**
     * Declaration order sets the ordinals and the order of entries, so reordering changes both.
     */
    Broadcast_Container(R.id.mainActivity_broadcast_Container),

    Cart_Container(R.id.mainActivity_cart_Container),

    Catalog_Container(R.id.mainActivity_catalog_Container),

    Profile_Container(R.id.mainActivity_profile_Container),

    Showcase_Container(R.id.mainActivity_showcase_Container),

    Splashscreen_Container(R.id.mainActivity_splashscreen_Container),

    ProductDetailContainer(R.id.mainActivity_productDetails_Container),

    LogonContainer(R.id.mainActivity_logon_Container),

    FavouritesContainer(R.id.mainActivity_favourites_Container);
}
