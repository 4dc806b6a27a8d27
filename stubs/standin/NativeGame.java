// Stand-in for the game's C++ side: receives CommonFunction's native callbacks (as a Robolectric
// shadow, named in robolectric.properties) and records each call in order, logging it, so that a
// run or a test sees what the game was told.
package standin;

import android.util.Log;

import com.galridex.gameengine.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CommonFunction.class)
public class NativeGame {
    private static final List<String> calls = new ArrayList<String>();

    /** The callbacks received so far, oldest first, each as its name and any arguments. */
    public static synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear() {
        calls.clear();
    }

    private static synchronized void record(String call) {
        Log.i("NativeGame", call);
        calls.add(call);
    }

    @Implementation
    protected static void onCommonCallback(String key, String value) {
        record("onCommonCallback " + key + " " + value);
    }

    @Implementation
    protected static void onShareSuccess() {
        record("onShareSuccess");
    }

    @Implementation
    protected static void onAdsVideoStarted() {
        record("onAdsVideoStarted");
    }

    @Implementation
    protected static void onAdsVideoReady() {
        record("onAdsVideoReady");
    }

    @Implementation
    protected static void onAdsVideoClosed() {
        record("onAdsVideoClosed");
    }

    @Implementation
    protected static void onAdsVideoReward() {
        record("onAdsVideoReward");
    }
}
