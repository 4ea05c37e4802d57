/*
 * Shows a static instructions screen; the layout is set before base setup, and initWidget binds no
 * views.
 */
package org.minotra.edu.activity;

import android.os.Bundle;

import org.minotra.edu.android.BaseActivity;
import org.minotra.edu.android.R;

public class InstructionsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.instructions_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initWidget() {
	}
}
