// Stand-in for the LemonHello dialog library's action callback (net.lemonsoft.lemonhello): written from the app's callers.
package net.lemonsoft.lemonhello.interfaces;

import net.lemonsoft.lemonhello.LemonHelloAction;
import net.lemonsoft.lemonhello.LemonHelloInfo;
import net.lemonsoft.lemonhello.LemonHelloView;

import java.io.FileNotFoundException;

/**
 * Called when the user taps an action's button. The dialog stays open until the delegate calls
 * helloView.hide().
 */
public interface LemonHelloActionDelegate {

    void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo, LemonHelloAction helloAction)
            throws FileNotFoundException;
}
