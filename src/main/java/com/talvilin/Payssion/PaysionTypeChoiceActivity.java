/*
 * Lists the configured payment method names and, when one is tapped, adds the matching method id
 * to the pending payment text and hands the split fields to TalvilinPayssion before closing.
 */
package com.talvilin.Payssion;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talvilin.crystal.configuration.TalviLinConfig;

/** Lists the payment methods; the pick goes on to Payssion as field 11 of payMSG. */
public class PaysionTypeChoiceActivity extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, TalviLinConfig.Payssion_PM_Name));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes both Payssion_PM_Name (shown) and Payssion_PM_ID, so the two arrays
		// must keep the same length and order; the incoming text needs exactly eleven
		// "_"-separated fields with no "_" inside any of them, so the id lands at index 11.
		String payMSG = getIntent().getStringExtra("payMSG") + "_" + TalviLinConfig.Payssion_PM_ID[position];
		TalvilinPayssion.getInstance().toPayssion(payMSG.split("_"));
		finish();
	}
}
