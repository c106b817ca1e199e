package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Config;

/**
 * Short intro of a few pages. Only finishing the last page marks the intro as shown; leaving it
 * with Back shows it again next time.
 */
public class AppIntroActivity extends BaseActivity {

    private static final String BUNDLE_PAGE = "page";

    private TextView introText;
    private Button next;

    private CharSequence[] pages;
    private int page;

    public static Intent createIntent(Context context) {
        return new Intent(context, AppIntroActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);

        introText = (TextView) findViewById(R.id.intro_text);
        next = (Button) findViewById(R.id.intro_next);

        pages = getResources().getTextArray(R.array.intro_pages);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(BUNDLE_PAGE);
        }

        next.setOnClickListener(v -> {
            if (page < pages.length - 1) {
                page++;
                showPage();
            } else {
                Config.setWasIntroShown(true);
                finish();
            }
        });
        showPage();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_PAGE, page);
    }

    private void showPage() {
        introText.setText(pages[page]);
        next.setText(page < pages.length - 1 ? R.string.intro_next_label : R.string.intro_done_label);
    }
}
