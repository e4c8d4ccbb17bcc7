// Stand-in for the LemonHello dialog library's button (net.lemonsoft.lemonhello): written from the app's callers.
package net.lemonsoft.lemonhello;

import net.lemonsoft.lemonhello.interfaces.LemonHelloActionDelegate;

/**
 * One button of a dialog: its title, its text colour and what a tap does.
 */
public class LemonHelloAction {

    /** Colour used when none is given (the platform's own button colour). */
    public static final int DEFAULT_COLOR = 0;

    private final String title;
    private final int titleColor;
    private final LemonHelloActionDelegate delegate;

    public LemonHelloAction(String title, LemonHelloActionDelegate delegate) {
        this(title, DEFAULT_COLOR, delegate);
    }

    public LemonHelloAction(String title, int titleColor, LemonHelloActionDelegate delegate) {
        this.title = title;
        this.titleColor = titleColor;
        this.delegate = delegate;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public LemonHelloActionDelegate getDelegate() {
        return delegate;
    }
}
