/*
 * Serves as an entry point that starts SplashActivity and finishes at once, so it does not remain
 * on the back stack.
 */
package com.daldeto.paiyuanxian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FirstAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
        finish();
        }
}
