package com.lannovan.app;

import android.os.Bundle;

import com.umeng.message.PushAgent;

import embedding.HostActivity;

/**
 * Reports each launch of this activity to the push agent.
 */
public final class MainActivity extends HostActivity {

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        PushAgent instance = PushAgent.getInstance(MainActivity.this);
        instance.onAppStart();
    }

}
