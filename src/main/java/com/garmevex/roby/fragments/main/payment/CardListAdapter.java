package com.garmevex.roby.fragments.main.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.StripeCard;
import com.garmevex.roby.service.api.model.StripePlan;

import moe.banana.jsonapi2.Document;

/**
 * <p>
 * Adaptateur utilisé dans le {@link CardListV2Fragment}. Cet adapteur permet de faire une liste des
 * différentes cartes.
 * </p><br/>
 *
 */
public class CardListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows map one to one to positions in this document.
     */
    private Document<StripeCard> cardList;
    private Context context;
    private StripeCardClickListener clickListener;
    /**
     * Null means no card is selected. Ids are compared ignoring case.
     */
    private String stripeCardSelectedId;
    private StripePlan sub;
    /**
     * Stays false with the three-argument constructor, which hides the delete button and the
     * default switch whenever a listener is set.
     */
    private boolean showDelete = false;
    // region Public Methods

    /**
     * Constructeur de base pour {@link CardListAdapter}.
     *
     * @param context       Context dans lequel est affiché la liste de cartes.
     * @param cardList      Liste de cartes à afficher.
     * @param clickListener Listener de clique sur la liste.
     */
    public CardListAdapter(Context context, Document<StripeCard> cardList, StripeCardClickListener clickListener) {
        this.context = context;
        this.cardList = cardList;
        this.clickListener = clickListener;
    }

    /**
     * Constructeur pour {@link CardListAdapter}.
     *
     * @param context       Context dans lequel est affiché la liste de cartes.
     * @param cardList      Liste de cartes à afficher.
     * @param clickListener Listener de clique sur la liste.
     * @param showDelete    Boolean qui permet de montrer le bouton pour supprimer la carte.
     */
    public CardListAdapter(Context context, Document<StripeCard> cardList, StripeCardClickListener clickListener, boolean showDelete) {
        this.context = context;
        this.cardList = cardList;
        this.clickListener = clickListener;
        this.showDelete = showDelete;
    }

    /**
     * Setter of the stripeCardSelectedId
     *
     * @param stripeCardSelectedId Id of the card selected
     */
    public void setStripeCardSelectedId(String stripeCardSelectedId) {
        // Rebinds every row, so the old selection's check icon is hidden and the new one is shown.
        this.stripeCardSelectedId = stripeCardSelectedId;
        notifyDataSetChanged();
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     * Ajout de la vue pour la carte.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card, parent, false));
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder, int)
     * Remplis les valeurs de la vue.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A row is selected only when an id is set and it matches the card id, ignoring case.
        StripeCard card = cardList.get(position);
        ((MyViewHolder) holder).setData(card, clickListener, stripeCardSelectedId != null && card.getId().equalsIgnoreCase(stripeCardSelectedId));
    }

    /**
     * (non-Javadoc)
     *
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
     * Get la taille de la liste.
     */
    @Override
    public int getItemCount() {
        return cardList.size();
    }

    public void setSub(StripePlan sub){
        this.sub = sub;
    }
    // endregion Public Methods

    // region MyViewHolder

    /**
     * <p>Classe interne qui permet de faire les liens entre les différents {@link View} présent sur un item de cette liste.</p><br/>
     *
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_last4, cardType, cardExpiration;
        private ImageButton deleteButton;
        private SwitchCompat defaultSwitch;
        private ImageView cardIcon;
        private ImageView validIcon;

        /**
         * Constructeur pour le {@link  RecyclerView.ViewHolder}.
         *
         * @param itemView Equivalent de la classe mère.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_last4 = itemView.findViewById(R.id.last4);
            cardType = itemView.findViewById(R.id.card_type_text);
            cardIcon = itemView.findViewById(R.id.card_icon);
            deleteButton = itemView.findViewById(R.id.delete_button);
            defaultSwitch = itemView.findViewById(R.id.switch_default);
            cardExpiration = itemView.findViewById(R.id.date_expiration);
            validIcon = itemView.findViewById(R.id.valid_icon);

        }

        /**
         * Permet de lier les différents views avec la carte à afficher et lié les différents listeners.
         *
         * @param card          Carte à afficher dans la vue.
         * @param clickListener Listener des différents cliques dans cette vue.
         * @param isSelected    Indique si la carte est la carte sélectionnée.
         */
        public void setData(final StripeCard card, final StripeCardClickListener clickListener, boolean isSelected) {
            tv_last4.setText(String.format("•••• %s", card.last4));
            cardType.setText(card.brand);
            // The month is padded to two digits and the year is shortened by 2000: month 7 of 2025
            // shows as "07/25". This assumes a four-digit year.
            cardExpiration.setText(String.format("%02d/%02d", card.expMonth, card.expYear - 2000));
            // The default card's switch is checked and disabled, so it can't be switched off
            // directly. Another card becomes the default by switching its own switch on.
            // The recycled holder's listener belongs to the card shown before: it must not hear this.
            defaultSwitch.setOnCheckedChangeListener(null);
            defaultSwitch.setChecked(card.defaultCard);
            defaultSwitch.setEnabled(card.defaultCard ? false : true);
            // Visibility is set in both branches because holders are reused for other cards.
            if(isSelected)
                validIcon.setVisibility(View.VISIBLE);
            else
                validIcon.setVisibility(View.GONE);
            // Brands match ignoring case. Brands other than these two show no icon.
            if (card.brand.equalsIgnoreCase("MasterCard"))
                cardIcon.setImageResource(R.drawable.mastercard);
            else if (card.brand.equalsIgnoreCase("Visa"))
                cardIcon.setImageResource(R.drawable.visa);
            else
                cardIcon.setImageDrawable(null);
            // With a null listener no handlers are attached, and the delete button and switch keep
            // their layout visibility.
            if (clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onCardSelected(view, card);
                    }
                });

                defaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        clickListener.onCardDefaultChecked(isChecked, card);
                    }
                });
                // Without showDelete the row can only be selected: both the delete button and the
                // default switch are hidden.
                if(showDelete){
                    deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickListener.onCardDeleted(view, card);
                        }
                    });
                }else{
                    deleteButton.setVisibility(View.GONE);
                    defaultSwitch.setVisibility(View.GONE);
                }

            }
        }
    }
    // endregion MyViewHolder

    // region StripeCardClickListener

    /**
     * @see View.OnClickListener
     * <p/>
     * Listener des différents cliques dans cette liste.
     * Un listener pour la sélection de la carte, la modification de la carte, la suppression d'une carte et la règle de la carte par défaut.
     */
    public interface StripeCardClickListener extends View.OnClickListener {
        /**
         * @param view Vue du item dans la liste.
         * @param card Carte qui a été sélectionné par l'utilisateur.
         */
        void onCardSelected(View view, StripeCard card);

        /**
         * @param view Vue du item dans la liste.
         * @param card Cart qui à été supprimée par l'utilisateur.
         */
        void onCardDeleted(View view, StripeCard card);

        /**
         * @param isChecked Le Switch de la carte à été cliquée et est à {@param isChecked}
         * @param card Carte sélectionnée avec son switch à {@param isChecked}.
         */
        void onCardDefaultChecked(boolean isChecked, StripeCard card);
    }
    // endregion StripeCardClickListener
}
