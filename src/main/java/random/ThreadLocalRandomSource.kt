package random

import ra.a_2
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * Random implementation backed by the current thread's ThreadLocalRandom.
 */
public class ThreadLocalRandomSource: a_2() {

    override fun f(): Random =
        ThreadLocalRandom.current()

    override fun e(from: Int, until: Int): Int {
        // Returns a value from from inclusive to until exclusive; throws unless from is below
        // until.
        return ThreadLocalRandom.current().nextInt(from, until)
    }
}
