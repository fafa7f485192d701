/*
 * Lets a driver view and edit their fare settings as a list of up to seven rows, each holding one
 * price of a User.Pricing object. The constructor takes that object from clone() of the session
 * user's driver pricing, and every edit is written into it, so getPricing returns the edited
 * values. getItemCount decides how many rows exist, and onBindViewHolder hands the row position to
 * MyViewHolder.setData. setData maps that position to a label key, an optional description key and
 * one price field. Each holder keeps one TextWatcher tied to its current position, and it is
 * swapped on every bind so that typing writes only to the field of the row being shown.
 */
package com.garmevex.roby.fragments.main.taxi;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.gui.text.DecimalDigitsInputFilter;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;

public class PricingInfosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to get the LayoutInflater that builds each row.
     */
    private Context context;
    /**
     * Object the rows read from and write into, taken from clone() of the session user's driver
     * pricing; it stays null when clone() throws, as the catch only prints the trace.
     */
    private User.Pricing pricing;

    public PricingInfosAdapter(Context context) {
        super();
        this.context = context;
        try {
            this.pricing = (User.Pricing) Services.session().getCurrentUser().driver.pricing.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates R.layout.item_pricing without attaching it to parent, as RecyclerView attaches
        // rows itself; the holder finds its four views once, here.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_pricing, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MyViewHolder) holder).setData(position);
    }

    @Override
    public int getItemCount() {
        // Rows 5 and 6 hold the round-trip km rates. A country code of MA, compared ignoring case,
        // hides them by returning 5, while any other code or a null one gives all 7 rows; the null
        // check comes first so equalsIgnoreCase is never called on null.
        if(Services.config().countryCode != null) {
            if(Services.config().countryCode.equalsIgnoreCase("MA")) {
                return 5;
            }
        }

        return 7;
    }

    public void fillUser() {

    }

    /**
     * Returns the object the rows edit, not the session user's pricing; it is null only if clone()
     * failed and nothing has been typed yet.
     */
    public User.Pricing getPricing() {
        return this.pricing;
    }

    /**
     * Row view for one price; the same holder is rebound to other positions as the list scrolls,
     * which is why its watcher is kept in a field.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private EditText infos;
        private TextView currency;
        private TextView description;
        /**
         * Listener of the position last bound; null until the first setData call, which is why the
         * focus listener checks it before re-adding it.
         */
        private TextWatcher watcher;


        public MyViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            infos = (EditText) itemView.findViewById(R.id.infos);
            currency = (TextView) itemView.findViewById(R.id.currency);
            description = (TextView) itemView.findViewById(R.id.description);

            // Typed text passes through DecimalDigitsInputFilter, built with argument 2, before
            // the watcher sees it.
            infos.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(2)});
            infos.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Empties the field when it gains focus. The watcher is detached meanwhile, so
                    // the stored amount stays until a new value is typed.
                    if(hasFocus) {
                        infos.removeTextChangedListener(watcher);
                        infos.setText("");
                        if (watcher != null)
                            infos.addTextChangedListener(watcher);
                    }
                }
            });
        }

        /**
         * Runs on every bind: it fills label, description, amount and currency for the position
         * and only then attaches a new watcher, so setting the shown text never writes back into
         * pricing.
         */
        public void setData(final int position){
            // The watcher of the row this holder showed before is removed, so the text set below
            // and later typing only write into this row's price.
            if (watcher != null)
                infos.removeTextChangedListener(watcher);
            RunRequest.Price priceItem = null;
            String title = null;
            String descriptionText = null;

            // Positions 0 to 6 each map to one price field and its text keys; row 0 has no
            // description key. A position outside 0..6 leaves all three null.
            switch (position){
                case 0:
                    priceItem = pricing.pricingTakeOn;
                    title = "dico.driver.pricing.pricingTakeOn.label";
                    break;
                case 1:
                    priceItem = pricing.pricingDayHourlyRate;
                    title = "dico.driver.pricing.pricingDayHourlyRate.label";
                    descriptionText = "dico.driver.pricing.pricingDayHourlyRate.description";
                    break;
                case 2:
                    priceItem = pricing.pricingNightHourlyRate;
                    title = "dico.driver.pricing.pricingNightHourlyRate.label";
                    descriptionText = "dico.driver.pricing.pricingNightHourlyRate.description";
                    break;
                case 3:
                    priceItem = pricing.pricingDayKmRate;
                    title = "dico.driver.pricing.pricingDayKmRate.label";
                    descriptionText = "dico.driver.pricing.pricingDayKmRate.description";
                    break;
                case 4:
                    priceItem = pricing.pricingNightKmRate;
                    title = "dico.driver.pricing.pricingNightKmRate.label";
                    descriptionText = "dico.driver.pricing.pricingNightKmRate.description";
                    break;
                case 5:
                    priceItem = pricing.pricingRoundtripDayKmRate;
                    title = "dico.driver.pricing.pricingRoundtripDayKmRate.label";
                    descriptionText = "dico.driver.pricing.pricingRoundtripDayKmRate.description";
                    break;
                case 6:
                    priceItem = pricing.pricingRoundtripNightKmRate;
                    title = "dico.driver.pricing.pricingRoundtripNightKmRate.label";
                    descriptionText = "dico.driver.pricing.pricingRoundtripNightKmRate.description";
                    break;
            }

            // title is a key, not display text; Services.dico().getString turns it into the text
            // shown.
            this.name.setText(Services.dico().getString(title));

            // A null or empty description key clears the line, so a reused holder never keeps the
            // previous row's description.
            if (!TextUtils.isEmpty(descriptionText)) {
                this.description.setText(Services.dico().getString(descriptionText));
            } else {
                this.description.setText("");
            }

            // Amounts are stored in hundredths, so 1250 is shown as "12.5". When the price is
            // null, the field and currency are cleared.
            if(priceItem != null) {
                infos.setText(String.valueOf(priceItem.amount/100.0));
                currency.setText(priceItem.currency.symbol);
            } else {
                infos.setText("");
                currency.setText("");
            }

            // The watcher captures position as a constant, which is why the old one must be
            // removed on rebind, or it would keep writing to its former row.
            watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable newValue) {
                    // Creates an empty pricing when the constructor's clone failed, so the edit
                    // below has an object to write into.
                    if (pricing == null) {
                        pricing = new User.Pricing();
                    }

                    // Empty text counts as an amount of 0; text that is not a number (".") changes
                    // nothing.
                    double priceTmp = 0;
                    try {
                        if(!TextUtils.isEmpty(infos.getText().toString())) {
                            priceTmp = Double.valueOf(infos.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // Uses the same position mapping as the display switch. Each case converts to
                    // hundredths with Math.round, so a text of 0.29, whose double product is
                    // 28.999999999999996, is stored as 29 instead of the 28 a plain cast would
                    // give.
                    switch (position){
                        case 0:
                            try {
                                if(pricing.pricingTakeOn == null) {
                                    // A missing price is created on first edit, in hundredths:
                                    // 12.5 becomes 1250.
                                    pricing.pricingTakeOn = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                // Runs even right after the price was created, setting the same
                                // value again; for an existing price only amount changes and its
                                // currency stays as it was.
                                pricing.pricingTakeOn.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                        case 1:
                            try {
                                if(pricing.pricingDayHourlyRate == null) {
                                    pricing.pricingDayHourlyRate = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                pricing.pricingDayHourlyRate.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                        case 2:
                            try {
                                if(pricing.pricingNightHourlyRate == null) {
                                    pricing.pricingNightHourlyRate = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                pricing.pricingNightHourlyRate.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                        case 3:
                            try {
                                if(pricing.pricingDayKmRate == null) {
                                    pricing.pricingDayKmRate = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                pricing.pricingDayKmRate.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                        case 4:
                            try {
                                if(pricing.pricingNightKmRate == null) {
                                    pricing.pricingNightKmRate = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                pricing.pricingNightKmRate.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                        case 5:
                            try {
                                if(pricing.pricingRoundtripDayKmRate == null) {
                                    pricing.pricingRoundtripDayKmRate = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                pricing.pricingRoundtripDayKmRate.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                        case 6:
                            try {
                                if(pricing.pricingRoundtripNightKmRate == null) {
                                    pricing.pricingRoundtripNightKmRate = new RunRequest.Price((int) Math.round(priceTmp * 100));
                                }
                                pricing.pricingRoundtripNightKmRate.amount = (int) Math.round(priceTmp * 100);
                            }catch (NumberFormatException ignored){}
                            break;
                    }
                }
            };
            infos.addTextChangedListener(watcher);
        }
    }

}
