/*
 * Hosts four tab fragments switched by a RadioGroup, opening on the index passed as
 * main_fragment_index, which defaults to 0. The fragments are created once in initFragment, and
 * loadDefaultUI switches between them by hiding the current one and adding or showing the chosen
 * one, so each keeps its state across switches. Checking a radio button reaches onCheckedChanged,
 * which calls loadDefaultUI with that button's index.
 */
package org.minotra.edu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import org.minotra.edu.android.R;
import org.minotra.edu.fragment.MineHomeWorkFragment;
import org.minotra.edu.fragment.MinePickedFragment;
import org.minotra.edu.fragment.MineProgressFragment;
import org.minotra.edu.fragment.MineStudyFragment;

/**
 *
 * 主页Fragment承载页
 */
public class MainFragmentActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
    private RadioGroup radioGroup;
    /**
     * Indexes 0 to 3 line up with the order of fragments added in initFragment.
     */
    private RadioButton[] radioButtons = new RadioButton[4];
    private List<Fragment> fragments;
    /**
     * Currently visible fragment; starts as a blank Fragment that is never added, so the first
     * hide has a non-null target.
     */
    private Fragment mContent;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_activity);

        // The index must be 0 to 3, since it selects both a radio button and a fragment.
        int fragmentIndex = getIntent().getIntExtra("main_fragment_index",0);
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        // Must run before loadDefaultUI, which needs the radio buttons and the fragment list
        // filled.
        initWidget();
        loadDefaultUI(fragmentIndex);
    }

    private void initWidget(){
        radioGroup = (RadioGroup)findViewById(R.id.main_fragment_radiogroup);
        radioButtons[0] = (RadioButton) findViewById(R.id.main_fragment_homework_btn);
        radioButtons[1] = (RadioButton) findViewById(R.id.main_fragment_study_btn);
        radioButtons[2] = (RadioButton) findViewById(R.id.main_fragment_picked_btn);
        radioButtons[3] = (RadioButton) findViewById(R.id.main_fragment_progress_btn);

        // Set before loadDefaultUI, so its setChecked call can re-enter loadDefaultUI through
        // onCheckedChanged; the inner call shows the tab and the outer one then finds mContent
        // already equal and commits an empty transaction.
        radioGroup.setOnCheckedChangeListener(this);
        initFragment();
    }

    private void initFragment(){
        fragments.add(new MineHomeWorkFragment());
        fragments.add(new MineStudyFragment());
        fragments.add(new MinePickedFragment());
        fragments.add(new MineProgressFragment());
        mContent = new Fragment();
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.main_fragment_back_btn:
                finish();
                break;
        }
    }

    private void loadDefaultUI(int fragmentIndex) {
        radioButtons[fragmentIndex].setChecked(true);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment = fragments.get(fragmentIndex);
        // Reselecting the visible tab changes nothing.
        if(mContent != fragment){
            // A fragment is added on its first selection and only shown afterwards.
            if(!fragment.isAdded()){
                ft.hide(mContent).add(R.id.main_fragment_content_layout, fragment);
            } else {
                ft.hide(mContent).show(fragment);
            }
            mContent = fragment;
        }
        ft.commit();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Maps each radio button ID to its tab index; other IDs are ignored.
        switch (i){
            case R.id.main_fragment_homework_btn:
                loadDefaultUI(0);
                break;
            case R.id.main_fragment_study_btn:
                loadDefaultUI(1);
                break;
            case R.id.main_fragment_picked_btn:
                loadDefaultUI(2);
                break;
            case R.id.main_fragment_progress_btn:
                loadDefaultUI(3);
                break;
        }
    }



}
