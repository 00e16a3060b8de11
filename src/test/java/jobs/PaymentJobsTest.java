package jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;

import com.paypal.android.sdk.payments.PayPalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import gr.iqs.leadertaxi_client.R;
import host.Phone;
import host.Steps;
import server.Server;

/** J30–J34 payments, from the app's start against the stand-in's payment pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {

    /** The page the payments dialog shows once it has arrived. */
    static String page() {
        return Phone.page("presentation_web_view");
    }

    /** Types a card number into the page's add-card form and sends it. */
    static String addCard(String number) {
        Phone.type("number", number);
        Phone.tap("Add card");
        return page();
    }

    /** J30 from the Menu's card entry, with J34's PayPal service started at Map start. */
    @Test
    public void cardsFromMenu() {
        Steps.loginToMap("rest");
        String paypal = null;
        for (String n : Phone.news()) if (n.startsWith("[service] " + PayPalService.class.getName())) paypal = n;
        assertNotNull("PayPal service not started", paypal);
        assertTrue(paypal, paypal.contains("centre-live-1"));

        Phone.tap("Cancel");
        Phone.tap("bottom_bar_show");
        Phone.tap("side_bar_card");
        String page = page();
        String url = shadowOf((WebView) Phone.find("presentation_web_view")).getLastLoadedUrl();
        assertTrue(url, url.contains("/payments/Cards/UserCards?token="));
        assertTrue(page, page.contains("Your cards"));
        page = addCard("4242424242424242");
        assertTrue(page, page.contains("**** 4242"));
        Phone.tap("presentation_cancel_button");

        Server.setCardPayments(false);
        Phone.run(5500);
        Phone.tap("side_bar_card");
        Phone.waitFor("Not Supported", 20);
        Server.setCardPayments(true);
    }

    /** The first text field in this view tree. */
    static EditText field(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = field(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /** Menu's Pair & Pay entry (the side menu keeps it hidden), the code typed into its prompt, Ok. */
    static void pairAndPay(int code) {
        Phone.top().findViewById(R.id.side_bar_pair_and_pay).performClick();
        Phone.waitFor("Enter Pair & Pay code", 10);
        Dialog prompt = ShadowDialog.getLatestDialog();
        field(prompt.getWindow().getDecorView()).setText(String.valueOf(code));
        Phone.tap("Ok");
    }

    /** J33 on the legacy stack: a trip's code typed into Pair & Pay opens its payment; without card payments, "Not Supported". */
    @Test
    public void pairAndPay() {
        Server.setCampaigns(false);
        String mobile = Steps.loginToMap("legacy");
        int trip = Server.addFinishedCall(mobile, 103, 37.9838, 23.7275, "Ermou 1", 37.9755, 23.7348, "Syntagma");
        Phone.tap("Cancel");
        Phone.tap("bottom_bar_show");
        pairAndPay(trip);
        String page = page();
        assertTrue(page, page.contains("Pay your trip") && page.contains("Trip " + trip));
        addCard("5500000000000004");
        Phone.tap("Pay with card **** 0004");
        page = page();
        assertTrue(page, page.contains("Trip " + trip + " is paid"));
        assertTrue(Server.isPaid(trip));
        Phone.tap("presentation_cancel_button");

        Server.setCardPayments(false);
        pairAndPay(trip);
        Phone.waitFor("Not Supported", 20);
        Server.setCardPayments(true);
    }

    /** J32 on the legacy stack: an unpaid past trip paid from the history; asked again, the server has it paid. */
    @Test
    public void payPastTrip() {
        Server.setCampaigns(false);
        String mobile = Steps.loginToMap("legacy");
        int trip = Server.addFinishedCall(mobile, 103, 37.9838, 23.7275, "Ermou 1", 37.9755, 23.7348, "Syntagma");
        Phone.tap("Cancel");
        Phone.tap("bottom_bar_show");
        Phone.tap("side_bar_calls");
        Phone.waitFor("Ermou 1", 20);
        Phone.tap("Ermou 1");
        assertTrue(Phone.find("call_row_pay_call").isEnabled());
        Phone.tap("call_row_pay_call");
        String page = page();
        assertTrue(page, page.contains("Pay your trip") && page.contains("Trip " + trip));
        addCard("4000000000000002");
        Phone.tap("Pay with card **** 0002");
        page = page();
        assertTrue(page, page.contains("Trip " + trip + " is paid"));
        assertTrue(Server.isPaid(trip));
        Phone.tap("presentation_cancel_button");

        Phone.tap("call_row_pay_call");
        Phone.waitFor(RuntimeEnvironment.getApplication().getString(R.string.already_paid_call), 20);
    }

    /** The trip of a call made on the Map (its bubble, then confirm), moved on by the stand-in to its end. */
    static int finishTrip(String mobile) {
        Phone.waitFor("est_time_title", 20);
        Phone.tap("est_time_title");
        Phone.waitFor("call_taxi_confirm", 20);
        int made = Server.calls(mobile).size();
        Phone.tap("call_taxi_confirm");
        for (long end = System.currentTimeMillis() + 20000; Server.calls(mobile).size() == made; Phone.run(200)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no call made\n" + Phone.screen());
        }
        int trip = Integer.parseInt(Server.calls(mobile).get(made).split(" ")[0]);
        for (int i = 0; i < 4; i++) {
            Server.advance(trip);
            Phone.run(4000);
        }
        Phone.waitFor("incoming_message_cancel", 20); // the driver's "waiting for you", which a poll may bring after the trip's end
        Phone.tap("incoming_message_cancel");
        return trip;
    }

    /** J31 on REST: paying the finished trip in the app; a declined card ends on PaymentError, a good one on PaymentOK. */
    @Test
    public void payAtTripEnd() {
        Server.setStepMillis(0);
        String mobile = Steps.loginToMap("rest");
        Phone.tap("Cancel");
        int trip = finishTrip(mobile);
        Phone.waitFor("complete_call_pay_app", 20);
        Phone.tap("complete_call_pay_app");
        page();
        String url = shadowOf((WebView) Phone.find("presentation_web_view")).getLastLoadedUrl();
        assertTrue(url, url.contains("/Cards/UserPay?amount=") && url.contains("&tripID=" + trip + "&"));
        addCard("4111111111111112");
        Phone.tap("Pay with card **** 1112");
        String declined = page(); // the PaymentError page stays open with its reason until its Cancel
        assertTrue(declined, declined.contains("Payment failed"));
        assertFalse(Server.isPaid(trip));
        Phone.tap("presentation_cancel_button");
        assertTrue(Phone.find("complete_call_pay_app").isEnabled());

        Phone.tap("complete_call_pay_app");
        page();
        addCard("4000000000000002");
        Phone.tap("Pay with card **** 0002");
        String page = page();
        assertTrue(page, page.contains("Trip " + trip + " is paid"));
        assertTrue(Server.isPaid(trip));
        assertNull(Phone.find("payOptions")); // the rating opens over the paid page
        assertNotNull(Phone.find("complete_call_finish"));
        assertNotNull(Phone.find("rate_rate"));

        Phone.tap("rate_rate"); // the next trip's end offers its own payment
        Phone.tap(RuntimeEnvironment.getApplication().getString(R.string.ok));
        Phone.tap("presentation_cancel_button");
        Phone.tap("complete_call_finish");
        Phone.run(2000); // the map's bubble is made again
        finishTrip(mobile);
        assertTrue(Phone.waitFor("complete_call_pay_app", 20).isEnabled());
    }
}
