/*
 * A screen that only explains the installment area. onCreate sets its layout and then wires its
 * single button, which closes the screen.
 */
package com.belvonor.app.stagearea;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvonor.yitian.gogo.R;

import obvara.consumer.base.LoadingFragment;

public class StageAreaExplainFragment extends LoadingFragment {

    private Button explainButton;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_stage_area_explain);
		// initViews has to run after setContentView, because findViews looks the button up in that
		// layout.
		initViews();
	}

    @Override
    protected void initViews() {
        findViews();
        registerViews();
    }

    @Override
    protected void findViews() {
        explainButton = (Button) findViewById(R.id.stage_area_explain_btn);
    }

    @Override
    protected void registerViews() {
        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment, so the user goes back
                // to the screen that opened it.
                getActivity().finish();
            }
        });
    }
}
