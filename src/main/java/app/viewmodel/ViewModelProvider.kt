/*
 * Returns the view model stored under a key, creating it through the factory and storing it when
 * missing.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelProvider.OnRequeryFactory
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

public class ViewModelProvider(
    private val store: ViewModelStore,
    private val factory: Factory,
    private val extras: CreationExtras,
) {

    public fun <T : ViewModel> obtainViewModel(
        modelClass: KClass<T>,
        key: String = ViewModelProviders.getDefaultKey(modelClass)
    ): T {
        val viewModel = store[key]
        // A stored object of the requested class is reported to an OnRequeryFactory and returned.
        // Otherwise, including when the key holds another class, a new one is created with the key
        // in its extras and put under that key.
        if (modelClass.isInstance(viewModel)) {
            (factory as? OnRequeryFactory)?.onRequery(checkNotNull(viewModel))
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        val creationExtras = MutableCreationExtras(extras)
        creationExtras[ViewModelProviders.ViewModelKey] = key
        return ViewModelCreator.createViewModel(factory, modelClass, creationExtras).also { store.put(key, it) }
    }
}
