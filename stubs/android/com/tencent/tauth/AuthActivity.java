// Stand-in for the QQ connect SDK (com.tencent.tauth), not available here: the screen QQ's sign-in
// runs in. It hands the answer Tencent.login put in its intent back as its result at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
