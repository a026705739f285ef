// Stand-in for the renamed Compose/Kotlin helpers the UI code calls.
package helpers

import compose.Composer
import node.NodeSetter

object Helpers {
    /** One step of a data class hash: (hash + value's hash) * multiplier. */
    @JvmStatic
    fun hashStep(value: Boolean, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier

    @JvmStatic
    fun updateCompositeKeyHash(hash: Int, composer: Composer, value: Int, setter: NodeSetter) {
        composer.updateRememberedValue(hash)
        composer.apply(setter, value)
    }
}
