// Stand-in for the Flutter embedding (io.flutter, not served here): the engine's Dart side, of
// which the app uses only the messenger.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

class DartExecutor {
    val binaryMessenger = BinaryMessenger()
}
