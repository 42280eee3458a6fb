package org.amnezia.awg.activity

/**
 * The activity of the television layout.
 */
class TvMainActivity : BaseActivity()
