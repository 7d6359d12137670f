package standin;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game engine's activity that the splash hands over to: a plain screen that
 * shows the game's name and keeps the calls the SDK hands to the game.
 */
public class GameActivity extends Activity {
    public static GameActivity instance;
    /** Calls handed to the game, as "path data", oldest first. */
    public static final List<String> jsonRpcCalls = new CopyOnWriteArrayList<>();

    public static void onJsonRpcCall(String path, String data) {
        jsonRpcCalls.add(path + " " + data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        TextView view = new TextView(this);
        view.setText("Game");
        view.setTextSize(32);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        view.setGravity(Gravity.CENTER);
        setContentView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
