// Stand-in for the renamed WorkManagerImpl accessor: hands on to the real WorkManager instance.
package S1

import R1.w_2
import android.content.Context
import androidx.work.WorkManager

object s_2 {
    @JvmStatic
    fun F(context: Context) = w_2(WorkManager.getInstance(context))
}
