/*
 * Loads the user's cards from the server into an ArrayAdapter and decrypts each number for
 * display, with a brand image and a default marker. Adding a card sends an encrypted JSON of
 * number and expiry; tapping a card offers to make it the default or to delete it. Each change
 * request ends in CardCallback, which shows the server's message and reloads the list, so the list
 * follows the server after every change.
 */
package com.weldelin.asap;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldelin.network.request.AddUserCard;
import com.weldelin.network.request.DeleteUserCard;
import com.weldelin.network.request.GetCardList;
import com.weldelin.network.request.UpdateUserCard;
import com.weldelin.network.response.CardList;
import com.weldelin.network.response.CommonResponse;
import com.weldelin.utills.Dialogs;
import com.weldelin.utills.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The passenger's payment cards: list, add, make default, delete. Extra hyjutyhhh tells where it
 * was opened from: 1 after sign-up (a button goes on to the map), 2 from the drawer, 3 from the
 * invoice.
 */
public class ActivityPayWithCard extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The only check on a new number is its length: 12 characters are rejected with a field error,
     * and 13 or more are sent.
     */
    private static final int MIN_CARD_DIGITS = 13;

    private EditText cardNumber, expMonth, expYear;
    /**
     * Backs the adapter. getCards refills it in place, so the adapter keeps the same list object.
     */
    private ArrayList<CardData> cards = new ArrayList<>();
    private ArrayAdapter<CardData> adapter;
    private Dialogs mDialogs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_with_card);
        setToolbar();
        setTitle("Payment");
        mDialogs = new Dialogs(this);
        cardNumber = (EditText) findViewById(R.id.card_number_et);
        expMonth = (EditText) findViewById(R.id.exp_month_et);
        expYear = (EditText) findViewById(R.id.exp_year_et);
        findViewById(R.id.add_card_btn).setOnClickListener(this);
        // When the extra is absent the default is 2, so only an explicit 1 shows the continue
        // button; any other value shows back.
        if (getIntent().getIntExtra("hyjutyhhh", 2) == 1) {
            findViewById(R.id.continue_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.continue_btn).setOnClickListener(this);
        } else {
            showBack(true);
        }
        adapter = new ArrayAdapter<CardData>(this, R.layout.card_item, cards) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_item, parent, false);
                }
                // Numbers arrive encrypted and are decrypted for each row on every getView call.
                String card = Utils.decrypt256(getItem(position).getCardNo());
                ((TextView) convertView.findViewById(R.id.card_number_tv)).setText(Utils.formatCardNo(card));
                Bitmap brand = Utils.getImageCardNo(getContext(), card);
                // Both branches set the image, because a recycled row would otherwise keep the
                // previous card's brand.
                if (brand != null) {
                    ((ImageView) convertView.findViewById(R.id.card_image)).setImageBitmap(brand);
                } else {
                    ((ImageView) convertView.findViewById(R.id.card_image)).setImageResource(R.drawable.ic_card);
                }
                // INVISIBLE keeps the marker's space, so rows line up whether or not a card is the
                // default.
                convertView.findViewById(R.id.card_default_tv)
                        .setVisibility(getItem(position).isDefault() ? View.VISIBLE : View.INVISIBLE);
                return convertView;
            }
        };
        ListView list = (ListView) findViewById(R.id.cards_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        if (Utils.haveInternet(this)) {
            getCards();
        }
    }

    private void getCards() {
        GetCardList getCardList = getRestAdapter().create(GetCardList.class);
        getCardList.getList(Utils.getUserMail(this), new Callback<CardList>() {
            @Override
            public void success(CardList cardList, Response response) {
                // The list is emptied before the reply is checked, so a reply of type false or
                // without data shows an empty list; a failure leaves the old list.
                cards.clear();
                if (cardList.isType() && cardList.getData() != null) {
                    cards.addAll(cardList.getData());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogs.makeToast(getString(R.string.error_occured));
            }
        });
    }

    private void addCard() {
        String number = cardNumber.getText().toString().trim();
        if (number.length() < MIN_CARD_DIGITS) {
            cardNumber.setError(getString(R.string.error_card_number));
            cardNumber.requestFocus();
            return;
        }
        // The expiry fields are sent as typed, with no checks.
        JSONObject card = new JSONObject();
        try {
            card.put("cardNum", number);
            card.put("expMn", expMonth.getText().toString().trim());
            card.put("expYr", expYear.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDialogs.showLoader();
        AddUserCard addUserCard = getRestAdapter().create(AddUserCard.class);
        // The first card becomes the default one
        addUserCard.addCardRequest(Utils.getUserMail(this), Utils.encrypt256(card.toString()), cards.isEmpty() ? "1" : "0",
                new CardCallback());
        // The fields are cleared as soon as the request is sent, before any reply.
        cardNumber.setText("");
        expMonth.setText("");
        expYear.setText("");
    }

    /** After a change: the server's message, then the list again. */
    private class CardCallback implements Callback<CommonResponse> {
        @Override
        public void success(CommonResponse commonResponse, Response response) {
            mDialogs.dialogDismiss();
            // The message is shown and the list reloaded on every reply, whatever it says.
            mDialogs.makeToast(commonResponse.getMessage());
            getCards();
        }

        @Override
        public void failure(RetrofitError error) {
            mDialogs.dialogDismiss();
            mDialogs.makeToast(getString(R.string.error_occured));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Final so the dialog's listeners can use the tapped card.
        final CardData card = cards.get(position);
        mDialogs.showCardOptionDialog(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogs.dialogDismiss();
                mDialogs.showLoader();
                // Making the default sends the card id, its number still encrypted as loaded, and
                // "1".
                getRestAdapter().create(UpdateUserCard.class).updateCard(Utils.getUserMail(ActivityPayWithCard.this),
                        card.getCardId(), card.getCardNo(), "1", new CardCallback());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogs.dialogDismiss();
                mDialogs.showLoader();
                // Delete sends only the card id.
                getRestAdapter().create(DeleteUserCard.class).deleteCard(Utils.getUserMail(ActivityPayWithCard.this),
                        card.getCardId(), new CardCallback());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The third choice just closes the dialog; cancelling does nothing.
                mDialogs.dialogDismiss();
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card_btn:
                if (Utils.haveInternet(this)) {
                    addCard();
                }
                break;
            case R.id.continue_btn:
                // Continue goes to the map and finishes, so back does not return here.
                startActivity(new Intent(getApplicationContext(), ActivityNearDriverMap.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open dialog or loader before the window goes away.
        mDialogs.dialogDismiss();
        super.onDestroy();
    }
}
