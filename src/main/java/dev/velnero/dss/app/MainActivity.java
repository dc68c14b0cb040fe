/*
 * A launcher screen with no UI of its own: depending on MyServ's static flags, it opens the
 * browser, shows MyServ.waitingText while the server is starting, or starts MyServ, and it always
 * finishes at once.
 */
package dev.velnero.dss.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

//opens the DSS in the browser, or starts MyServ, which does so once the server runs
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyServ.isinitiated) {
            startActivity(MyServ.createBrowserIntent());
        } else if (MyServ.isrunning) {
            Toast.makeText(this, MyServ.waitingText, Toast.LENGTH_LONG).show();
        } else {
            startService(new Intent(this, MyServ.class));
        }
        finish();
    }
}
