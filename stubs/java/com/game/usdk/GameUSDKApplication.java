// Stand-in for the channel USDK's Application (com.game.usdk.GameUSDKApplication); no registry serves it.
package com.game.usdk;

import android.app.Application;

public class GameUSDKApplication extends Application {
}
