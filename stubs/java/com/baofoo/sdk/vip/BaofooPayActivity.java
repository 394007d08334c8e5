// Stand-in for the Baofoo pay library: only the members this app calls.
package com.baofoo.sdk.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Pay screen. No pay service stands behind it: it ends at once, reporting the payment as not
 * made (PAY_RESULT "-1").
 */
public class BaofooPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("PAY_RESULT", "-1")
                .putExtra("PAY_MESSAGE", "支付服务暂不可用"));
        finish();
    }
}
