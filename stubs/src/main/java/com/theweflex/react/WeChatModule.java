// Stand-in for react-native-wechat-lib's WeChatModule: only its image callback, which is private in
// the published package.
package com.theweflex.react;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class WeChatModule {
    public interface ImageCallback {
        void invoke(@Nullable Bitmap bitmap);
    }
}
