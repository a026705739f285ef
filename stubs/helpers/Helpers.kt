// Stand-in for the renamed Compose helper the UI code calls.
package helpers

import compose.Composer
import node.NodeSetter

object Helpers {
    @JvmStatic
    fun updateCompositeKeyHash(hash: Int, composer: Composer, value: Int, setter: NodeSetter) {
        composer.updateRememberedValue(hash)
        composer.apply(setter, value)
    }
}
