/*
 * After a card is looked up, opening InformationConfirmActivity by class name reports that card to
 * the stub server. Leaving the confirmation goes back to phone entry, where the same card is then
 * refused as activating. The server is started once per class and keeps its state, and the final
 * lookup relies on that.
 */
package com.ixvorio.register.activity;

import static com.ixvorio.register.Screens.busy;
import static com.ixvorio.register.Screens.click;
import static com.ixvorio.register.Screens.follow;
import static com.ixvorio.register.Screens.openPhoneEntry;
import static com.ixvorio.register.Screens.text;
import static com.ixvorio.register.Screens.toast;
import static com.ixvorio.register.Screens.typeCard;
import static com.ixvorio.register.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvorio.register.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** The confirmation reports the card as activating and leads back to phone entry. */
@RunWith(RobolectricTestRunner.class)
public class InformationConfirmActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void confirmationReportsActivatingAndLeadsBackToPhoneEntry() throws Exception {
        PhoneConfirmActivity entry = openPhoneEntry();
        typeCard(entry, "17000000600", "01888");
        // the activation's last step opens the confirmation by name, as the SDK's listener does
        entry.startActivity(new Intent("android.intent.action.VIEW")
                .setClassName(entry, "com.ixvorio.register.activity.InformationConfirmActivity"));
        InformationConfirmActivity confirm = follow(entry, InformationConfirmActivity.class);
        assertEquals("信息确认", text(confirm, R.id.layout_txt_title));
        // Waits until the report request has finished. Tapping Next earlier could leave the server
        // without the card's new state.
        waitFor("the report", () -> !busy());

        click(confirm, R.id.cardmessagenext_btn);
        // Next closes the confirmation and opens phone entry.
        assertTrue(confirm.isFinishing());
        PhoneConfirmActivity again = follow(confirm, PhoneConfirmActivity.class);
        // the server now holds the card as activating
        typeCard(again, "17000000600", "01888");
        // The same number and ICCID digits that passed before are now refused with the activating
        // message.
        assertEquals("该号码正在激活中", toast());
    }
}
