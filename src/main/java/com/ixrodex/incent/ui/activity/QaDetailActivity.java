/*
 * Shows the title and content of the QaModel passed in the "qa" extra by createIntent. It also
 * marks that question as read in the "qa" preferences and decrements the stored "isNew" count.
 */
package com.ixrodex.incent.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ixrodex.incent.R;
import com.ixrodex.incent.model.QaModel;
import com.ixrodex.incent.ui.activity.base.BaseActivity;

public class QaDetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_qa_detail;
    }

    public static Intent createIntent(Context context, QaModel qa) {
        Intent intent = new Intent(context, QaDetailActivity.class);
        intent.putExtra("qa", qa);
        return intent;
    }

    @Override
    public void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        TextView content = (TextView) findViewById(R.id.content);
        // The extra must be present, because the code below dereferences qa without a null check.
        QaModel qa = getIntent().getParcelableExtra("qa");

        SharedPreferences sp = getSharedPreferences("qa", 0);
        // The key is the entry's updated_at value as text. A missing key defaults to true (read),
        // so only an entry stored as false counts as unread.
        boolean unReadQaHasRead = sp.getBoolean(qa.getUpdated_at() + "", true);
        if (!unReadQaHasRead) {
            sp.edit().putBoolean(qa.getUpdated_at() + "", true).commit();
            int isNew = sp.getInt("isNew", 0);
            // The count never drops below zero. For example, 2 becomes 1, and 0 stays 0.
            if (isNew > 0) {
                isNew--;
                sp.edit().putInt("isNew", isNew).commit();
            }
        }
        title.setText(qa.getTitle());
        content.setText(qa.getContent());
    }

    @Override
    public String getPageName() {
        return "screen-qa-detail";
    }

    @Override
    public int getContainerId() {
        return 0;
    }
}
