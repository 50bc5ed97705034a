package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Flutter's FlutterActivity, the host that draws the app's screens: it makes the
 * engine in onCreate and hands it to configureFlutterEngine. No Dart code runs; a start or a test
 * plays the Dart side through the engine's messenger.
 */
public class h_2 extends Activity {
    public x2.c_2 engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new x2.c_2(this);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(x2.c_2 flutterEngine) {
    }
}
