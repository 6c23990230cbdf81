// Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not part of this code: there is
// no script engine here, so the script the game would run is logged under the tag "JsBridge".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.i("JsBridge", value);
        return 0;
    }
}
