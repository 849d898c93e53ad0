/*
 * Creates a view model through the factory. It tries the KClass overload first, then the Class
 * overload with extras, then the one without extras, moving on whenever the tried method throws
 * AbstractMethodError.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

object ViewModelCreator {
    fun <VM : ViewModel> createViewModel(
        factory: ViewModelProvider.Factory,
        modelClass: KClass<VM>,
        extras: CreationExtras
    ): VM {
        try {
            return factory.create(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                return factory.create(modelClass.java, extras)
            } catch (e: AbstractMethodError) {
                return factory.create(modelClass.java)
            }
        }
    }
}
