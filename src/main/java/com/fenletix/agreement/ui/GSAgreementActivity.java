/*
 * Acts as a launch gate: it shows AgreementDialog until the user has accepted, then hands off to
 * the game's main activity. onCreate reads agreement_state from airisdk_shared. When the flag is
 * false, the dialog's accept button later starts the game and finishes this activity. Otherwise
 * goToMainActivity does the same at once.
 */
package com.fenletix.agreement.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.agreement.ActivityManager;
import com.fenletix.agreement.utils.AgreementUtils;
import com.fenletix.core.util.GSUtils;
import com.fenletix.core.util.log.GSLogger;
import com.fenletix.core.util.sp.SpUtils;

public class GSAgreementActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getResourceID(this,"R.layout.activity_agreement"));

        boolean agreement = SpUtils.getInstance().getBoolean(GSUtils.getInstance().getApplication().getApplicationContext(),"airisdk_shared","agreement_state",false);
        if (!agreement) {
            new AgreementDialog(this).show();
        } else {
            // 启动游戏
            goToMainActivity();
        }
    }

    /**
     * The back key does nothing, so this screen is left only through the dialog or the direct
     * hand-off.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Each call overwrites the resources' configuration with freshly defaulted values, so
        // lookups through this activity ignore device settings such as font scale.
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    private void goToMainActivity() {
        // 启动游戏MainActivity

        Activity activity = ActivityManager.getMainActivity();
        // With no tracked main activity, it is started by class name. Otherwise the existing class
        // is reused with CLEAR_TOP | SINGLE_TOP, which clears the activities above it instead of
        // creating a second instance.
        if (activity == null) {
            GSLogger.d("GSAgreementActivity","目标 activity 为空");
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), AgreementUtils.getInstance().getGameMainActivity()));
            startActivity(intent);
        } else {
            GSLogger.d("GSAgreementActivity","activity 内容:" + activity);
            Intent intent = new Intent(this, activity.getClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        finish();
    }
}
