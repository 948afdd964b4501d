/*
 * Makes the action bar's up arrow behave exactly like the back button.
 */
package com.britelor.view;

public abstract class ActionBarActivity extends android.support.v7.app.AppCompatActivity {
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
