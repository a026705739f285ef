// Stand-in for the renamed Compose runtime's composable lambda: a body run with the composer.
package composition

import compose.Composer

class ComposableLambda(private val body: (Composer, Int) -> Unit) {
    fun invoke(composer: Composer, changed: Int) = body(composer, changed)
}
