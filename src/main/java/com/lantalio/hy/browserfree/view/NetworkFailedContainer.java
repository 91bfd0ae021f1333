/*
 * Inflates the bf_state_network_failed layout into itself when built from XML, and keeps that
 * layout's retry button so loading-view factories can attach a click handler to it.
 */
package com.lantalio.hy.browserfree.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lantalio.hy.browserfree.R;

public class NetworkFailedContainer extends LinearLayout
{
	private Button btnNetworkFailed;

	public Button getBtnNetworkFailed()
	{
		return btnNetworkFailed;
	}

	public NetworkFailedContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater flater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		flater.inflate(R.layout.bf_state_network_failed, this);

		// Looked up once, right after inflation; findViewById gives null if the layout has no
		// bf_retry view.
		btnNetworkFailed = (Button) findViewById(R.id.bf_btn_retry);
	}

}
