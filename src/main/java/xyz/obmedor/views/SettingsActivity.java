/*
 * Shows the settings layout under a toolbar that has an up arrow. Leaving by the back key or by
 * the up arrow both set RESULT_OK with an empty intent before closing, which MainActivity receives
 * under request code 3.
 */
package xyz.obmedor.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import xyz.obmedor.R;

public class SettingsActivity extends Activity {


    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_settings);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setActionBar(toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing is not delivered.
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow finishes with the same result as the back key, instead of
            // going through any parent-activity navigation.
            case android.R.id.home: {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                this.finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
