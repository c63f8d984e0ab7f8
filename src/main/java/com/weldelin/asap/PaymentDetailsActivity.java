/*
 * Shows a ride invoice built from trip distance, per-mile price, minimum fare, tax, fees and the
 * passenger's promo credit, and lets the passenger settle it in cash or by a stored card. The
 * activity attaches the fragment and ignores the back button. The fragment reads fare inputs from
 * the launching intent and default preferences, draws the invoice, and redraws it when the promo
 * credit call returns. Cash payment is a single request. Card payment chains asynchronous steps:
 * load the card list, require a default card, fetch a client token, set up Braintree, tokenize the
 * decrypted card into a nonce, then send that nonce with the fare. Either path opens the feedback
 * screen and finishes the activity on success.
 */
package com.weldelin.asap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.weldelin.network.request.GetCardList;
import com.weldelin.network.request.GetClientToken;
import com.weldelin.network.request.PayViaCash;
import com.weldelin.network.request.PaymentByNounce;
import com.weldelin.network.request.PromoCredit;
import com.weldelin.network.response.CardList;
import com.weldelin.network.response.ClientToken;
import com.weldelin.network.response.CommonResponse;
import com.weldelin.network.response.TotalPromoCredit;
import com.weldelin.passenger.otherclasses.Singleton;
import com.weldelin.utills.AppPreferences;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the invoice fragment; onBackPressed is overridden so the back button has no effect here.
 */
public class PaymentDetailsActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_details);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores it and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment())
                    .commit();
        }
    }


    // START OF PAYMENT DETAIL FRAGMENT *************************************************
    public static class PlaceholderFragment extends BaseFragment implements View.OnClickListener, Braintree.PaymentMethodNonceListener {
        /**
         * Invoice labels bound in initializeView; adjustValues writes the fare figures into them.
         */
        private TextView to, from, mileView, chargePerMile, paymentDate, subTotalAmount, promoPriceTv, taxAmmount, otherChargesAmmount, totalAmmount, finalAmmount, name, title;
        /**
         * cardString keeps the decrypted card JSON last given to startNounce so the Braintree
         * setup callback can retry tokenization; clientToken is the server token that setup needs.
         */
        private String cardString, clientToken;
        private Button cash, card;
        private SharedPreferences _sp;
        /**
         * Loader for the card flow, created in onCreateView, shown by getCardsList and dismissed
         * when a step fails or in onDestroy; the cash flow uses its own dialog.
         */
        private Dialogs payHistoryLoader;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            _sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            Intent intent = getActivity().getIntent();
            // Without extras the fare inputs keep their field defaults: zero prices and miles, and
            // currency "GBP".
            if (intent != null & intent.getExtras() != null) {
                try {
                    miles = intent.getDoubleExtra("mileKey", 0.0);
                    // dataKey must be JSON holding minPrice and pricePerMile; a missing key throws
                    // JSONException and skips every later assignment in this block.
                    JSONObject jsonObj = new JSONObject(intent.getStringExtra("dataKey"));
                    minPrice = jsonObj.getDouble("minPrice");
                    price = jsonObj.getDouble("pricePerMile");
                    JSONObject jsonObj2 = new JSONObject(intent.getExtras().getString("chaergeKey"));

                    // Tax and fee are stored as strings that must parse as doubles; "0.00" and "$"
                    // apply only when the preference key is absent.
                    tax = Double.parseDouble(_sp.getString("tax", "0.00"));
                    otherCharges = Double.parseDouble(_sp.getString("fee", "0.00"));
                    currency = _sp.getString("currency", "$");

                } catch (JSONException e) {
                    // After a parse failure, values already assigned stay, while tax, fee and
                    // currency keep their defaults of 0.0, 0.0 and "GBP".
                    e.printStackTrace();
                }
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_payment_details, container, false);
            // Created with the view so every card-flow step shows and dismisses the same dialog.
            payHistoryLoader = new Dialogs(getActivity());
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            setToolbar();
            setTitle(getString(R.string.invoice));
            initializeView(view);
            // getActivePromos is asynchronous, so adjustValues first draws with the promo total
            // already stored in preferences, and the callback redraws with the fresh total.
            getActivePromos();
            adjustValues();
        }

        private void initializeView(View view) {
            promoPriceTv = (TextView) view.findViewById(R.id.promoPriceTv);
            title = (TextView) view.findViewById(R.id.heading);
            to = (TextView) view.findViewById(R.id.to);
            from = (TextView) view.findViewById(R.id.from);
            cash = (Button) view.findViewById(R.id.pay_cash);
            card = (Button) view.findViewById(R.id.pay_credit_card);
            mileView = (TextView) view.findViewById(R.id.miles);
            chargePerMile = (TextView) view.findViewById(R.id.charges);
            paymentDate = (TextView) view.findViewById(R.id.date);
            finalAmmount = (TextView) view.findViewById(R.id.final_ammount);
            totalAmmount = (TextView) view.findViewById(R.id.total_ammount);
            subTotalAmount = (TextView) view.findViewById(R.id.sub_total_ammount);
            taxAmmount = (TextView) view.findViewById(R.id.tax_ammount);
            otherChargesAmmount = (TextView) view.findViewById(R.id.other_charges_ammount);
            // Both buttons route to onClick, which branches on the view id.
            cash.setOnClickListener(this);
            card.setOnClickListener(this);
        }

        /**
         * Each call recomputes everything from the current fields and preferences, so it can run
         * again from the promo callback.
         */
        private void adjustValues() {
            to.setText(Html.fromHtml("<b>To: </b> " + Singleton.getInstance().get_toNAme()));
            from.setText(Html.fromHtml("<b>From: </b> " + Singleton.getInstance().get_FromName()));
            paymentDate.setText(Utils.formattedDateForInvoice());
            mileView.setText(Utils.formatAmount(miles));
            chargePerMile.setText(String.valueOf(price) + " " + currency);
            subtotal = getSubTotal();
            subTotalAmount.setText(String.valueOf(subtotal) + " " + currency);
            // This label is formatted in the default locale for display only.
            promoPriceTv.setText(String.format("%.2f", Double.parseDouble(AppPreferences.getPromoTotal(getActivity()))) + currency);
            // Formatted with Locale.US before parsing because parseDouble expects a dot; this also
            // rounds to two places, e.g. "3.456" becomes 3.46.
            promoPrice = Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(AppPreferences.getPromoTotal(getActivity()))));
            taxAmmount.setText(String.valueOf(tax) + currency);
            otherChargesAmmount.setText(String.valueOf(otherCharges) + currency);
            // Promo credit above the fare zeroes the fare part while tax and fees are still
            // charged. Example: subtotal 10, promo 12.50, tax 1.20, fee 0.50 gives total 0.0 and
            // fAmmount 1.70; with promo 3 it gives total 7.0 and fAmmount 8.70.
            if (promoPrice > subtotal) {
                totalAmmount.setText(String.valueOf(0.0) + " " + currency);
                fAmmount = tax + otherCharges;
            } else {
                totalAmmount.setText(String.valueOf(subtotal - promoPrice) + " " + currency);
                fAmmount = subtotal - promoPrice + tax + otherCharges;
            }
            // fAmmount is only shown and passed to the feedback screen; the payment requests send
            // subtotal, promo and charges separately.
            finalAmmount.setText(Utils.formatAfterTwoDigit(fAmmount) + " " + currency);
            Utils.print("FinalAMMOUNT: " + fAmmount);
        }

        /**
         * Fetches the user's promo credit by account email and stores the total in AppPreferences,
         * where adjustValues and both payment requests read it.
         */
        private void getActivePromos() {
            PromoCredit promoCredit = getRestAdapter().create(PromoCredit.class);
            promoCredit.getTotalCredit(Utils.getUserMail(getActivity()), new Callback<TotalPromoCredit>() {
                @Override
                public void success(TotalPromoCredit totalPromoCredit, Response response) {
                    if (totalPromoCredit != null) {
                        AppPreferences.setPromoTotalCredit(getActivity(), totalPromoCredit.getTotal());
                        // activePromoCode stays null until this succeeds, so a payment sent before
                        // then carries a null code.
                        activePromoCode = totalPromoCredit.getPromo_code();
                        adjustValues();
                    } else {
                        Utils.print("GetTotalPromoCredit: " + totalPromoCredit);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the invoice keeps the promo total stored earlier.
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Builds a Braintree card from the decrypted JSON (cardNum, expMn, expYr) and tokenizes
         * it; the nonce arrives in onPaymentMethodNonce.
         */
        private void startNounce(String parseString) {
            // Saved first so the setup callback in brainTreeSetup can call this again with the
            // same card if setup finishes later.
            this.cardString = parseString;
            Utils.print("CARD STRING:" + (cardString != null));
            // A null string ends the card flow here with only the loader closed.
            if (cardString == null) {
                if (payHistoryLoader != null) if (payHistoryLoader.isShowing())
                    payHistoryLoader.dialogDismiss();
            } else {
                CardBuilder cardBuilder = new CardBuilder();
                try {
                    JSONObject jsonObject = new JSONObject(cardString);
                    cardBuilder.cardNumber(jsonObject.getString("cardNum"));
                    cardBuilder.expirationMonth(jsonObject.getString("expMn"));
                    cardBuilder.expirationYear(jsonObject.getString("expYr"));
                } catch (JSONException e) {
                    if (payHistoryLoader != null) if (payHistoryLoader.isShowing())
                        payHistoryLoader.dialogDismiss();
                    e.printStackTrace();
                    return;
                }
                // If setup has not finished, nothing more happens; brainTreeCheck stays false so
                // the setup callback retries with cardString.
                if (mBraintree != null) {
                    // Marks tokenization as started so the setup callback does not tokenize the
                    // same card a second time.
                    brainTreeCheck = true;
                    Log.d("Brain Tree; ", mBraintree.toString());
                    // Registers this fragment so the tokenize result reaches onPaymentMethodNonce.
                    mBraintree.addListener(this);
                    mBraintree.tokenize(cardBuilder);
                }
            }
        }

        @Override
        public void onClick(View v) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            switch (v.getId()) {
                case R.id.pay_credit_card:
                    // Cleared so an empty card list opens the card screen again for this click.
                    hasRefreshCards = false;
                    getCardsList();
                    break;
                case R.id.pay_cash:
                    String driverEmail = prefs.getString("driver_email", "");
                    // ref_id identifies the ride in the cash request; an absent key yields an
                    // empty string.
                    String refNumber = prefs.getString("ref_id", "");
                    payViaCash(driverEmail, refNumber);
                    break;
            }
        }

        /**
         * Fare inputs: minPrice and price come from dataKey, miles from mileKey.
         */
        private double minPrice = 0.0;
        private double price = 0.0;
        private double miles = 0.0;
        /**
         * subtotal is the fare before promo; fAmmount is the final figure including tax and fees.
         */
        private double subtotal;
        private double fAmmount;
        private double promoPrice;
        private double tax = 0.0;
        private double otherCharges = 0.0;
        /**
         * "GBP" only remains when onCreate never reaches the preference read; otherwise the
         * preference default "$" applies.
         */
        private String currency = "GBP";
        private String transactionId;
        public String activePromoCode;
        /**
         * The default card chosen in getClientToken; its id is sent with the nonce.
         */
        private CardData paymentCard;
        private int cardIndex;
        private Braintree mBraintree;
        /**
         * Set once tokenization has started and never reset, so a later attempt with mBraintree
         * already set tokenizes straight from startNounce.
         */
        private boolean brainTreeCheck = false;
        private TextView priceAmmount;
        /**
         * Set when the card screen is opened so onResume reloads the card list on return.
         */
        private boolean hasRefreshCards = false;


        /**
         * Sends the nonce with the card id, pre-promo subtotal, ride ref, promo code, promo total
         * and tax plus fees, all as strings; skipped when the fragment is no longer attached.
         */
        private void paymentByNounce(String nounce) {
            if (getActivity() != null) {
                PaymentByNounce paymentByNnounce = getRestAdapter().create(PaymentByNounce.class);
                Utils.print("pay detail:" + Utils.getUserMail(getActivity()) + " " + getSubTotal() + " " + _sp.getString("ref_id", "") + " code:" + activePromoCode + " promoPrice: " + AppPreferences.getPromoTotal(getActivity()));
                // paymentCard is set here because getCardsList only calls getClientToken when a
                // default card exists.
                paymentByNnounce.requestPayByNounce(paymentCard.getCardId() + "", nounce, Utils.getUserMail(getActivity()), subtotal + "", _sp.getString("ref_id", ""), activePromoCode, AppPreferences.getPromoTotal(getActivity()), (otherCharges + tax) + "", new Callback<CommonResponse>() {
                    @Override
                    public void success(CommonResponse commonResponse, Response response) {
                        // The loader is not dismissed on success; finishing the activity leads to
                        // onDestroy, which dismisses it.
                        if (commonResponse.isType()) {
                            Utils.print("RESPONSE PAYMENT DONE: " + commonResponse.getMessage());
                            Intent invoiceIntent = new Intent(getActivity(), ActivityFeedback.class);
                            // Shows the locally computed final amount with two decimals in the
                            // default locale.
                            invoiceIntent.putExtra("totalAmmount", String.format("%.2f", fAmmount) + currency);
                            startActivity(invoiceIntent);
                            getActivity().finish();
                        } else {
                            if (payHistoryLoader != null)
                                if (payHistoryLoader.isShowing())
                                    payHistoryLoader.dialogDismiss();
                            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                            Log.d("RESPONSE PAYMENT DONE", commonResponse.getMessage());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (payHistoryLoader != null)
                            if (payHistoryLoader.isShowing())
                                payHistoryLoader.dialogDismiss();
                        Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }


        /**
         * Fetches a client token, starts Braintree setup, picks the default card and begins
         * tokenizing; setup and tokenization finish asynchronously and meet through cardString and
         * brainTreeCheck.
         */
        private void getClientToken(final List<CardData> cardDataList) {
            if (getActivity() != null) {
                GetClientToken getClientToken = getRestAdapter().create(GetClientToken.class);
                getClientToken.getToken(Utils.getUserMail(getActivity()), new Callback<ClientToken>() {
                    @Override
                    public void success(ClientToken token, Response response) {
                        try {
                            if (token.isType()) {
                                clientToken = token.getClientToken();
                                brainTreeSetup();
                                // cardIndex starts at 0 and the loop stops at the first default,
                                // e.g. defaults at positions 1 and 3 select 1.
                                cardIndex = 0;
                                for (int i = 0; i < cardDataList.size(); i++) {
                                    if (cardDataList.get(i).isDefault()) {
                                        cardIndex = i;
                                        paymentCard = cardDataList.get(i);
                                        System.out.println("ppp" + paymentCard);
                                        break;
                                    }
                                }
                                // mBraintree may still be null here on the first attempt, since
                                // setup completes through its callback; startNounce then only
                                // stores the card.
                                startNounce(Utils.decrypt256(cardDataList.get(cardIndex).getCardNo()));
                            } else {
                                if (payHistoryLoader != null) if (payHistoryLoader.isShowing())
                                    payHistoryLoader.dialogDismiss();
                                Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            if (payHistoryLoader != null) if (payHistoryLoader.isShowing())
                                payHistoryLoader.dialogDismiss();
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (payHistoryLoader != null) if (payHistoryLoader.isShowing())
                            payHistoryLoader.dialogDismiss();
                        // This failure shows no toast; only the loader is closed.
                        Utils.print("clientToken:" + error.getMessage());
                    }
                });
            }
        }

        /**
         * Creates the Braintree client from clientToken; the result comes back through the
         * listener below.
         */
        private void brainTreeSetup() {
            Braintree.setup(getActivity().getApplicationContext(), clientToken, new Braintree.BraintreeSetupFinishedListener() {
                @Override
                public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree brainTree, String errorMessage, Exception exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                    }
                    Utils.print("issucees:" + setupSuccessful + " errorm:" + errorMessage);
                    if (!setupSuccessful) {
                        // On failed setup the loader is dismissed without the isShowing check used
                        // elsewhere, and the flow stops.
                        if (payHistoryLoader != null) payHistoryLoader.dialogDismiss();
                        Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Kept for later attempts; once set, startNounce tokenizes right away.
                    mBraintree = brainTree;
                    // Resumes the tokenization startNounce could not start while mBraintree was
                    // null.
                    if (!brainTreeCheck) {
                        if (cardString != null) {
                            startNounce(cardString);
                            brainTreeCheck = true;
                        }
                    }
                }
            });
        }


        /**
         * Loads saved cards and continues to payment only when a default card exists; otherwise it
         * sends the user to ActivityPayWithCard and relies on onResume to reload.
         */
        private void getCardsList() {
            // Shown once and kept up through token, setup and tokenization until a step fails or
            // the screen is destroyed.
            if (payHistoryLoader != null)
                if (!payHistoryLoader.isShowing())
                    payHistoryLoader.showLoader();
            GetCardList getCardList = getRestAdapter().create(GetCardList.class);
            getCardList.getList(Utils.getUserMail(getActivity()), new Callback<CardList>() {
                @Override
                public void success(CardList cardList, Response response) {
                    System.out.println("cardList:" + cardList.getMessage());
                    // A failed response, null data and an empty list all fall to the else branch.
                    if (cardList.isType() && cardList.getData() != null && cardList.getData().size() != 0) {
                        boolean defaultCardFound = false;
                        if (cardList.getData() != null) {
                            if (cardList.getData().size() != 0) {

                                // The loop does not stop at a match; only whether any default
                                // exists matters here.
                                for (int i = 0; i < cardList.getData().size(); i++) {
                                    if (cardList.getData().get(i).isDefault()) {
                                        defaultCardFound = true;
                                        Utils.print("default card Found: " + defaultCardFound);
                                    }

                                }
                                if (defaultCardFound) {
                                    getClientToken(cardList.getData());
                                } else {
                                    if (payHistoryLoader != null)
                                        if (payHistoryLoader.isShowing())
                                            payHistoryLoader.dialogDismiss();

                                    // Set so returning from the card screen reruns this lookup in
                                    // onResume; in this branch the screen opens on every pass.
                                    if (!hasRefreshCards) {
                                        hasRefreshCards = true;
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.no_default_card_found), Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(getActivity(), ActivityPayWithCard.class);
                                    i.putExtra("hyjutyhhh", 3);
                                    startActivity(i);
                                }
                            }
                        }

                    } else {
                        if (payHistoryLoader != null)
                            if (payHistoryLoader.isShowing())
                                payHistoryLoader.dialogDismiss();
                        // Opens the card screen once per click. Example: empty list, screen opens,
                        // user returns without adding a card, onResume reloads, flag is already
                        // true, so only the loader closes.
                        if (!hasRefreshCards) {
                            hasRefreshCards = true;
                            Intent i = new Intent(getActivity(), ActivityPayWithCard.class);
                            i.putExtra("hyjutyhhh", 3);
                            startActivity(i);
                        }
                    }

                }

                @Override
                public void failure(RetrofitError error) {

                    if (payHistoryLoader != null)
                        if (payHistoryLoader.isShowing())
                            payHistoryLoader.dialogDismiss();

                    // No toast on failure; the user only sees the loader close.
                    System.out.println("CARD LIST :" + error.getMessage());
                }
            });
        }

        /**
         * Uses its own loader dialog, separate from the card flow's payHistoryLoader.
         */
        private void payViaCash(String driverEmail, String ref) {
            if (getActivity() != null) {
                final Dialogs cashLoader = new Dialogs(getActivity());
                cashLoader.showLoader();
                Utils.print("pay detail:" + Utils.getUserMail(getActivity()) + " " + getSubTotal() + " " + ref + " code:" + activePromoCode + " promoPrice: " + AppPreferences.getPromoTotal(getActivity()));
                PayViaCash payViaCash = getRestAdapter().create(PayViaCash.class);
                // Sends the same amounts as the card request: pre-promo subtotal, promo code and
                // total, and tax plus fees.
                payViaCash.onResponse(Utils.getUserMail(getActivity()), subtotal + "", ref, activePromoCode, AppPreferences.getPromoTotal(getActivity()), (otherCharges + tax) + "", new Callback<CommonResponse>() {
                    @Override
                    public void success(CommonResponse payViaCash, Response response) {
                        if (cashLoader != null)
                            if (cashLoader.isShowing())
                                cashLoader.dialogDismiss();
                        Utils.print("cash result:" + payViaCash.getMessage());
                        // On success the feedback screen shows fAmmount and the activity closes; a
                        // false type leaves the invoice open with a toast.
                        if (payViaCash.isType()) {
                            Intent invoiceIntent = new Intent(getActivity(), ActivityFeedback.class);
                            invoiceIntent.putExtra("totalAmmount", String.format("%.2f", fAmmount) + currency);
                            startActivity(invoiceIntent);
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (cashLoader != null)
                            if (cashLoader.isShowing())
                                cashLoader.dialogDismiss();
                        Utils.print("paycash Error:" + error.getMessage());
                        Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * The minimum fare covers the first mile and each further mile, fractions included, adds
         * price. Example: minPrice 5, price 2, miles 4.5 gives 5 + 2 × 3.5 = 12; miles 0.8 gives
         * 5.
         */
        private double getSubTotal() {
            String minPrice = String.valueOf(this.minPrice);
            try {
                // The vehicle type's minPrice from the Singleton's distance JSON overrides the
                // intent value; a JSONException keeps the intent value.
                JSONObject vehicleTypeDetails = Singleton.getInstance().getDistanceAndDriversJson().getJSONObject("vehicleTypeDetails");
                minPrice = vehicleTypeDetails.getString("minPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The chosen string must be numeric for parseDouble.
            double minP = Double.parseDouble(minPrice);
            double dis = miles - 1;
            double subTotal = minP;
            if (dis > 0)
                subTotal += price * dis;
            return subTotal;
        }

        @Override
        public void onResume() {
            super.onResume();
            // True after getCardsList opened the card screen, so returning from it reloads the
            // cards and continues the card flow.
            if (hasRefreshCards) {
                getCardsList();
            }
        }

        @Override
        public void onPaymentMethodNonce(String nounce) {
            System.out.println("Payment Nounce : " + nounce);
            // Only a non-null nonce starts the charge.
            if (nounce != null) paymentByNounce(nounce);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Covers paths that finish the activity without closing the loader, such as a
            // successful card payment.
            if (payHistoryLoader != null) payHistoryLoader.dialogDismiss();
        }
    }

    /**
     * Left empty so the back button does nothing while the invoice is shown.
     */
    @Override
    public void onBackPressed() {
    }
}
