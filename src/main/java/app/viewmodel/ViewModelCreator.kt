package app.viewmodel

import androidx.lifecycle.l0_2
import androidx.lifecycle.m0_2
import kotlin.reflect.KClass

object ViewModelCreator {
    fun <VM : l0_2> createViewModel(
        factory: m0_2.c_2,
        modelClass: KClass<VM>,
        extras: CreationExtras
    ): VM {
        // Tries the newest factory method first, then older ones, when a factory does not
        // implement it.
        try {
            return factory.c(modelClass, extras)
        } catch (e: AbstractMethodError) {
            try {
                return factory.b(modelClass.java, extras)
            } catch (e: AbstractMethodError) {
                return factory.a(modelClass.java)
            }
        }
    }
}
