// Stand-in for the renamed Data.Builder; hands on to androidx.work.
package B3

import R1.f
import androidx.work.Data

class d_2(expectedSize: Int) {
    private val builder = Data.Builder()

    fun r(value: Any?, key: String) {
        builder.put(key, value)
    }

    fun j() = f(builder.build())
}
