/*
 * Builds this app's screen ViewModels for ViewModelProvider, giving each one either the whole
 * AppDatabase or one of its DAOs. create opens the database from the stored Context, tests the
 * requested class against each known ViewModel in a fixed order, and builds the first match.
 * Detail, checkout, home and product models get the order DAO. Splash and search get the product
 * DAO. Cart, category, account and promotion get the database itself.
 */
package com.fensaria.a360malls.injection

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.fensaria.a360malls.storage.AppDatabase
import com.fensaria.a360malls.ui.account.AccountProfileViewModel
import com.fensaria.a360malls.ui.cart.CartListViewModel
import com.fensaria.a360malls.ui.category.CategoryViewModel
import com.fensaria.a360malls.ui.checkout.CheckOutViewModel
import com.fensaria.a360malls.ui.home.HomeFragmentViewModel
import com.fensaria.a360malls.ui.product.ProductViewModel
import com.fensaria.a360malls.ui.productdetail.ProductDetailViewModel
import com.fensaria.a360malls.ui.promotion.PromotionViewModel
import com.fensaria.a360malls.ui.search.SearchViewModel
import com.fensaria.a360malls.ui.splash.SplashViewModel

class ViewModelFactory(private val activity: Context) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Fetched on every create call before any class check, so an unknown class still opens the
        // database before the throw below.
        val database = AppDatabase.getDatabase(activity)

        // isAssignableFrom is true when modelClass is this class or one of its supertypes. Order
        // therefore matters: asking for ViewModel::class.java itself matches this first branch and
        // yields a ProductDetailViewModel.
        if (modelClass.isAssignableFrom(ProductDetailViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProductDetailViewModel(database.orderEntityDao()) as T

        } else if (modelClass.isAssignableFrom(CartListViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CartListViewModel(database) as T

        } else if (modelClass.isAssignableFrom(CategoryViewModel::class.java)) {

            @Suppress("UNCHECKED_CAST")
            return CategoryViewModel(database) as T

        }else if (modelClass.isAssignableFrom(AccountProfileViewModel::class.java)) {

            @Suppress("UNCHECKED_CAST")
            return AccountProfileViewModel(database) as T

        } else if (modelClass.isAssignableFrom(PromotionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return PromotionViewModel(database) as T

        } else if (modelClass.isAssignableFrom(CheckOutViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CheckOutViewModel(database.orderEntityDao()) as T

        } else if (modelClass.isAssignableFrom(HomeFragmentViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HomeFragmentViewModel(database.orderEntityDao()) as T

        } else if (modelClass.isAssignableFrom(ProductViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProductViewModel(database.orderEntityDao()) as T
        }
        else if (modelClass.isAssignableFrom(SplashViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SplashViewModel(database.productEntityDao()) as T
        }
        else if (modelClass.isAssignableFrom(SearchViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SearchViewModel(database.productEntityDao()) as T
        }


        // Reached only when the class matches none of the ten branches above.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
