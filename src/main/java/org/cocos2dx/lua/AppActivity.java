/*
 * In onCreate, hands this Activity to the static helpers and then routes activity results. Every
 * result goes to both FacebookApi and GoogleApi, whatever its request code. Only results for the
 * picture-picking request 100 also go to HeadUtil, split by whether the user confirmed.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.zenrivik.api.FacebookApi;
import com.zenrivik.api.GoogleApi;
import com.zenrivik.api.GoogleBillApi;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.HeadUtil;
import org.cocos2dx.lib.SdkUtils;

public class AppActivity extends Cocos2dxActivity {
    /**
     * If HeadUtil started its picker with any other code, the check below would drop that result
     * and HeadUtil would never hear back.
     */
    private static final int OPEN_LOCALPIC = 100; // HeadUtil的选图请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkUtils.setActivity(this);
        HeadUtil.setActivity(this);
        FacebookApi.setActivity(this);
        GoogleApi.setActivity(this);
        GoogleBillApi.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookApi.onActivityResult(requestCode, resultCode, data);
        GoogleApi.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK goes to onResultCallback. Any other code, RESULT_CANCELED included, goes to
        // onCancleCallback.
        if (requestCode == OPEN_LOCALPIC) {
            if (resultCode == RESULT_OK) {
                HeadUtil.onResultCallback(requestCode, resultCode, data);
            } else {
                HeadUtil.onCancleCallback(requestCode, resultCode, data);
            }
        }
    }
}
