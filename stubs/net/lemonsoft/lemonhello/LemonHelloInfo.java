// Stand-in for the LemonHello dialog library's dialog description (net.lemonsoft.lemonhello): written from the app's callers.
package net.lemonsoft.lemonhello;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a dialog shows: title, content and its buttons in the order they were added.
 */
public class LemonHelloInfo {

    private final String title;
    private final String content;
    private final List<LemonHelloAction> actions = new ArrayList<>();

    LemonHelloInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<LemonHelloAction> getActions() {
        return Collections.unmodifiableList(actions);
    }

    /**
     * Adds a button; a dialog has one or two.
     */
    public LemonHelloInfo addAction(LemonHelloAction action) {
        actions.add(action);
        return this;
    }

    /**
     * Shows the dialog over context (an Activity).
     */
    public LemonHelloView show(Context context) {
        LemonHelloView view = new LemonHelloView(context, this);
        view.show();
        return view;
    }
}
