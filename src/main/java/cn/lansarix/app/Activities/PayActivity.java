package cn.lansarix.app.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansarix.app.R;

import cn.lansarix.billing.BillingStandIn;

/**
 * Shows the period chosen in FragmentPurchase (the "buytime" extra, "1" or "12" months) and asks
 * the billing service for it. Either answer is shown in a toast and the activity closes. The
 * user's level is not changed here; the server sets it.
 */
public class PayActivity extends AppCompatActivity implements View.OnClickListener {

    private String m_buytime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        m_buytime = getIntent().getStringExtra("buytime");

        TextView period = (TextView) findViewById(R.id.pay_period_text);
        period.setText(getString(R.string.pay_period, m_buytime));

        Button confirm = (Button) findViewById(R.id.pay_confirm_button);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (BillingStandIn.purchase(m_buytime)) {
            Toast.makeText(this, R.string.pay_completed, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.pay_not_completed, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
