/*
 * Shows one question record handed over in the launching Intent. The title, content and creation
 * time are always filled in, while the answer block (answer text and answer time) is shown only
 * when the "type" extra equals "1". The views are looked up first, then the Serializable "notes"
 * extra is read and copied into them, and the back button closes the screen.
 */
package com.drarovik.main.course;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MyQuestionReslut;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.RichText;

public class AskInfoActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_ask_info;
    }

    private RichText titleText;
    private RichText contentText;
    private TextView createDateView;

    private LinearLayout noAskLayout;
    private RichText noAskContent;
    private TextView noAskDateView;

    private String type = "";
    /**
     * Placeholder only; onCreate replaces it with the record from the Intent before any getter is
     * called.
     */
    private MyQuestionReslut.NoaskBean notes = new MyQuestionReslut.NoaskBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = (RichText) findViewById(R.id.et_title);
        contentText = (RichText) findViewById(R.id.et_content);
        createDateView = (TextView) findViewById(R.id.tv_date);

        noAskLayout = (LinearLayout) findViewById(R.id.ll_noask);
        noAskContent = (RichText) findViewById(R.id.et_no_content);
        noAskDateView = (TextView) findViewById(R.id.tv_no_date);

        type = getIntent().getStringExtra("type");
        // The caller must supply this extra, because its getters are called unconditionally just
        // below.
        notes = (MyQuestionReslut.NoaskBean) getIntent().getSerializableExtra("notes");

        // Html.fromHtml(...).toString() removes the markup and keeps only the text, so RichText
        // receives plain text.
        titleText.setRichText(Html.fromHtml(notes.getTitle()).toString());
        contentText.setRichText(Html.fromHtml(notes.getContent()).toString());
        createDateView.setText(notes.getCreate_time());

        // The constant comes first, so a missing "type" extra (null) hides the answer block
        // instead of throwing.
        if ("1".equals(type)) {
            noAskLayout.setVisibility(View.VISIBLE);
            noAskContent.setRichText(Html.fromHtml(notes.getAcontent()).toString());
            noAskDateView.setText(notes.getAtime());
        } else {
            noAskLayout.setVisibility(View.GONE);
        }

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
    }
}
