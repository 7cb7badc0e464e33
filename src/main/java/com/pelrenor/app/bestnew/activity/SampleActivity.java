/*
 * Shows a screen titled with the "classification" string from the launching intent, with a back
 * arrow that leaves through UsualAffect.exitAct. The key, item-click, refresh and load-more
 * callbacks it declares either do nothing or return false.
 */
package com.pelrenor.app.bestnew.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenor.app.R;
import com.pelrenor.app.base.ui.BaseActivity;
import com.pelrenor.app.base.util.UsualAffect;
import com.pelrenor.app.base.widget.ListViewXML;

public class SampleActivity extends BaseActivity implements View.OnKeyListener, AdapterView.OnItemClickListener, ListViewXML.IXListViewListener
{

    private ImageView left_btn;
    private TextView title_text;


    @Override
    protected void initTitleBar()
    {

    }


    @Override
    protected void initView()
    {
        setContentView(R.layout.new_activity_sample);
        left_btn = (ImageView) findViewById(R.id.left_btn);
        title_text = (TextView) findViewById(R.id.title_text);
    }


    @Override
    protected void initData()
    {
        // getStringExtra returns null when the extra is absent, and TextView treats null text as
        // empty, so the title is then blank.
        String classification = getIntent().getStringExtra("classification");
        title_text.setText(classification);

    }


    @Override
    protected void initEvent()
    {
        // Only the back arrow is wired; onClick dispatches on its id.
        left_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_btn:
                UsualAffect.exitAct(SampleActivity.this);
                break;
        }
    }


    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent)
    {
        // Returning false leaves key events for the view to handle.
        return false;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {

    }


    @Override
    public void onRefresh()
    {

    }


    @Override
    public void onLoadMore()
    {

    }
}
