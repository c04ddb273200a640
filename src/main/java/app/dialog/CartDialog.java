/*
 * Builds the ad-removal offer as a dialog fragment. onCreate makes the click sound, and
 * onCreateView inflates the layout, labels it in the saved language and wires the two buttons.
 * onDestroy hands the sound to Dialogs for release. Each tap plays the click before anything else,
 * and closing or cancelling puts the app back into full screen through Dialogs.
 */
package app.dialog;

import androidx.fragment.app.DialogFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingService;

import gabi.pinyin.challengew.LocaleHelper;
import gabi.pinyin.challengew.R;

/**
 * Offers the one purchase, removing the ads. The buy and close buttons each send their own key
 * to analytics; buying asks the billing service and tells the player when it was not completed.
 */
public class CartDialog extends DialogFragment {

    /**
     * Set by whoever shows the dialog, before any tap: both button handlers call it without a null
     * check.
     */
    public ReviewStore.ActionListener analytics;

    /**
     * Made in onCreate, which runs before onCreateView wires the buttons that play it; freed in
     * onDestroy.
     */
    private MediaPlayer clickSound;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_dialog, container, false);

        // The language comes from the shared "pref" file. With nothing stored it falls back to the
        // first lang_type_entry item, which LocaleHelper maps to English.
        String lang = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
                .getString("type_of_lang", getResources().getStringArray(R.array.lang_type_entry)[0]);
        // Every label below is read from these resources, not from getResources(), so the dialog
        // follows the chosen language even when the device uses another.
        final Resources resources = LocaleHelper.withLanguage(getContext(), lang).getResources();

        ((TextView) view.findViewById(R.id.cart_title)).setText(resources.getString(R.string.remove_ads));

        Button buyButton = view.findViewById(R.id.cart_buy_button);
        buyButton.setText(resources.getString(R.string.buy));
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                analytics.onAction("buy_remove_ads");
                // A false result only shows a toast. The dialog stays open either way, so the
                // player can try again or close it.
                if (!BillingService.purchase("remove_ads")) {
                    Toast.makeText(getContext(), resources.getString(R.string.purchase_not_completed), Toast.LENGTH_LONG).show();
                }
            }
        });

        Button closeButton = view.findViewById(R.id.cart_close_button);
        closeButton.setText(resources.getString(R.string.close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                clickSound.start();
                dismiss();
                // Only the close button reports "close_cart"; cancelling with back or a touch
                // outside reports nothing.
                analytics.onAction("close_cart");
                Dialogs.hideSystemBars(getActivity());
            }
        });

        // getDialog() is null when the fragment is added as a plain fragment instead of being
        // shown as a dialog. The catch lets the view still be returned in that case.
        try {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } catch (NullPointerException n) {
            n.printStackTrace();
        }

        return view;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clickSound = MediaPlayer.create(getActivity(), R.raw.sound_click_func);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        Dialogs.releaseClickSound(clickSound);
    }

    /**
     * Back or a touch outside closes the dialog without the listener hearing of it; only the bars
     * are hidden again.
     */
    @Override public void onCancel(DialogInterface dialog) {
        Dialogs.hideSystemBars(getActivity());
    }
}
