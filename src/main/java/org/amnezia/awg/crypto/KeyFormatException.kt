/*
 * Thrown by Key when bytes or text do not form a 32-byte key.
 */
package org.amnezia.awg.crypto

class KeyFormatException(message: String) : Exception(message)
