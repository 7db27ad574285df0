// Stand-in for the Flutter embedding (io.flutter, not served here): an engine with no renderer and
// no Dart VM; Dart is played through its messenger.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
}
