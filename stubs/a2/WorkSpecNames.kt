// Stand-ins for the renamed OneTimeWorkRequest builder and its work spec; they hand on to androidx.work.
package a2

import R1.e_2
import R1.f
import R1.r_2
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest

/** The work spec: input data and constraints. */
class o_2 {
    @JvmField var e: f? = null
    @JvmField var j: e_2? = null
}

/** OneTimeWorkRequest.Builder. */
class m_2(private val workerClass: Class<out ListenableWorker>) {
    @JvmField val c = o_2()

    fun e(): r_2 {
        val builder = OneTimeWorkRequest.Builder(workerClass)
        c.e?.let { builder.setInputData(it.data) }
        c.j?.let { builder.setConstraints(it.constraints) }
        return r_2(builder.build())
    }
}
