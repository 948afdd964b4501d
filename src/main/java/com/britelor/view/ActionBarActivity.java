package com.britelor.view;

public abstract class ActionBarActivity extends android.support.v7.app.c_2 {
    @Override
    public boolean h() {
        onBackPressed();
        return true;
    }
}
