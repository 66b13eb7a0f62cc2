package com.daldara.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * What the example games share: a column of buttons, one per SDK call, over a log of every
 * callback, which is also printed.
 */
public abstract class ExampleGameActivity extends Activity {

    private LinearLayout layout;
    private TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addButtons();
        log = new TextView(this);
        layout.addView(log);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    /** Adds the game's buttons with addButton. */
    protected abstract void addButtons();

    /** A button tagged with its text; an exception from the SDK call is shown. */
    protected void addButton(String text, SdkCall sdkCall) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(text);
        button.setOnClickListener(v -> {
            try {
                sdkCall.run();
            } catch (Exception e) {
                show("error " + e);
            }
        });
        layout.addView(button);
    }

    /** Safe from any thread: the SDKs call some listeners from a web page's script thread. */
    public void show(String line) {
        System.out.println("[game] " + line);
        runOnUiThread(() -> log.append(line + "\n"));
    }

    public CharSequence getLog() {
        return log.getText();
    }

    protected interface SdkCall {
        void run() throws Exception;
    }
}
