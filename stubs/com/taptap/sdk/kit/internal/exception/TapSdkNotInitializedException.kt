/* Stand-in for the TapTap kit's not-initialised error (outside code). */
package com.taptap.sdk.kit.internal.exception

class TapSdkNotInitializedException(message: String) : IllegalStateException(message)
