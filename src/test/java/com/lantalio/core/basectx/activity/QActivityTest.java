/*
 * Checks that Injector.inject fills fields marked @From with the view that has the given id. It
 * covers a QActivity subclass and a plain FrameLayout subclass. Both build the same small tree
 * from content and inject only after that tree is attached. The test then compares each injected
 * field with findViewById by identity.
 */
package com.lantalio.core.basectx.activity;

import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantalio.framework.utils.inject.From;
import com.lantalio.framework.utils.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QActivityTest {

    /**
     * Builds one FrameLayout holding a single TextView with id text1, which is the view both
     * injection targets look up.
     */
    static FrameLayout content(Context context) {
        FrameLayout root = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setId(android.R.id.text1);
        root.addView(text);
        return root;
    }

    public static class CallScreen extends QActivity {
        @From(android.R.id.text1)
        TextView label;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(content(this));
            // Injection runs after setContentView. Before that, the activity has no content in
            // which to find the id.
            Injector.inject(this);
        }
    }

    static class Pad extends FrameLayout {
        @From(android.R.id.text1)
        TextView label;

        Pad(Context context) {
            super(context);
            addView(content(context));
            // Injection runs after addView, so the text1 child already exists in this view's tree.
            Injector.inject(this);
        }
    }

    @Test
    public void activityAndViewGetTheirFromViews() {
        CallScreen screen = Robolectric.buildActivity(CallScreen.class).setup().get();
        // assertSame requires the very same instance, not just an equal one.
        assertSame(screen.findViewById(android.R.id.text1), screen.label);

        Pad pad = new Pad(screen);
        assertSame(pad.findViewById(android.R.id.text1), pad.label);
    }
}
