/*
 * Shows the stored coin total and today's coins from the "SH" preferences, and its back control
 * finishes the activity.
 */
package de.lantario.openvpnlite.dolphin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.lantario.openvpnlite.R;

public class SHWalletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_wallet);
        findViewById(R.id.sh_wallet_layout_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
        // Today's count is shown only when the stored coin_day equals SHTool.getNowTime(); a count
        // saved on an earlier day shows as 0. The casts to int drop fractions, so 1234.5 displays
        // as "1234".
        float today = SHTool.getNowTime().equals(sp.getString("coin_day", "")) ? sp.getFloat("today_coin", 0) : 0;
        ((TextView) findViewById(R.id.sh_wallet_text_coin)).setText(String.valueOf((int) sp.getFloat("total_coin", 0)));
        ((TextView) findViewById(R.id.sh_wallet_text_today)).setText("Today: " + (int) today);
    }
}
