/*
 * Shows the menu screen, and its back control finishes the activity, returning to whatever started
 * it.
 */
package de.lantario.openvpnlite.dolphin;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import de.lantario.openvpnlite.R;

public class SHMenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_menu);
        findViewById(R.id.sh_menu_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
