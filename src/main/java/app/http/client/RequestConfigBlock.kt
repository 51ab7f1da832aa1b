package app.http.client

import Oa.b_2

/**
 * Stateless singleton, so one instance serves every request executed.
 */
internal object RequestConfigBlock : (b_2) -> Unit {
  override fun invoke(it: b_2) {
    it.l(it.e())
  }
}
