package org.amnezia.awg.backend

/**
 * A tunnel that a backend can bring up and down.
 */
interface Tunnel {
    val name: String

    enum class State { DOWN, UP }
}
