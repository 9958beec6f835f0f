/*
 * Lists common questions supplied by QaPresenter, and a tap opens QaDetailActivity with the chosen
 * QaModel. The presenter starts on the first resume only, and every resume redraws the rows, for
 * example after coming back from a detail screen.
 */
package com.ixrodex.incent.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.presenter.SimpleCallback;
import com.ixrodex.incent.presenter2.QaPresenter;
import com.ixrodex.incent.ui.activity.base.BaseActivity;
import com.ixrodex.incent.ui.adapter.QaAdapter;
import com.ixrodex.incent.view.QaView;

import java.util.List;

/**
 * 常见问题
 */
public class QaActivity extends BaseActivity<SimpleCallback> implements QaView {
    private QaAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qa;
    }

    @Override
    public void initViews() {
        ListView listView = (ListView) findViewById(R.id.qa_list);
        adapter = new QaAdapter(getBaseContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QaModel qa = adapter.getQa(position);
                startActivity(QaDetailActivity.createIntent(getBaseContext(), qa));
            }
        });
        presenter = new QaPresenter(this);
    }

    private boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            // This runs only once, so returning from a detail screen does not fetch the list
            // again.
            presenter.start();
        }
        // Runs on every resume, including resumes where the list is not reloaded.
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getPageName() {
        return "screen-qa-list";
    }

    @Override
    public void showQaList(List<QaModel> qas) {
        // The new list replaces the old one rather than adding to it.
        adapter.replaceQas(qas);
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getContainerId() {
        return 0;
    }
}
