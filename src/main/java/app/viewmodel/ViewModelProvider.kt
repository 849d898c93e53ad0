package app.viewmodel

import androidx.lifecycle.l0_2
import androidx.lifecycle.m0_2
import androidx.lifecycle.n0_2
import kotlin.reflect.KClass

public class ViewModelProvider(
    private val store: n0_2,
    private val factory: m0_2.c_2,
    private val extras: CreationExtras,
) {

    public fun <T : l0_2> obtainViewModel(
        modelClass: KClass<T>,
        key: String = e1.d_2.a.b(modelClass)
    ): T {
        val viewModel = store.b(key)
        // Null, or a model of another class under this key, falls through and is replaced by a new
        // one.
        if (modelClass.isInstance(viewModel)) {
            (factory as? m0_2.e_2)?.d(checkNotNull(viewModel))
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }

        val creationExtras = MutableCreationExtras(extras)
        // The store key reaches the factory through the extras.
        creationExtras[e1.d_2.a_2.a] = key
        // Saved under the same key so the next call returns this instance.
        return ViewModelCreator.createViewModel(factory, modelClass, creationExtras).also { store.d(key, it) }
    }
}
