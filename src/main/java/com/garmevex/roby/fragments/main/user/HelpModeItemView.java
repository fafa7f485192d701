/*
 * Renders one help option as a row: each constructor inflates item_help_mode into this
 * RelativeLayout and binds its child views, and configure then fills those views for a given
 * Config.HelpMode. configure sets the mode's icon, wires the button to the listener supplied by
 * the adapter, and picks the description and button label from the dictionary service by both the
 * mode and the role of the current session user. All three constructors end in the same init call,
 * so the bound fields are set before configure can run.
 */
package com.garmevex.roby.fragments.main.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmevex.roby.R;
import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Config;

public class HelpModeItemView extends RelativeLayout {

    /**
     * ButterKnife fills this field during init from the inflated layout, as it does the other
     * annotated fields; configure reads the icon, text and button.
     */
    @BindView(R.id.help_mode_icon)
    AppCompatImageView helpModeIcon;

    @BindView(R.id.help_mode_icon_container)
    RelativeLayout helpModeIconContainer;

    @BindView(R.id.help_mode_text)
    TextView helpModeText;

    @BindView(R.id.help_mode_button)
    Button helpModeButton;

    @BindView(R.id.help_mode_card_container)
    CardView helpModeCardContainer;

    /**
     * The adapter uses this constructor to build the view in code; the other two serve inflation
     * from XML.
     */
    public HelpModeItemView(Context context) {
        super(context);
        init(context);
    }

    public HelpModeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HelpModeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflating with this as the parent attaches the layout's views as children of this view.
     * Binding against that root then fills the annotated fields that configure relies on.
     */
    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.item_help_mode, this);
        ButterKnife.bind(this, root);
    }

    public void configure(Config.HelpMode helpMode, HelpSupportAdapter.OnItemClickListener clickListener) {

        // Any exception while reading or applying the icon hides the icon view, so the row still
        // shows its text and button.
        try {
            this.helpModeIcon.setImageResource(helpMode.getIcon());
        } catch (Exception e) {
            this.helpModeIcon.setVisibility(GONE);
        }

        // The click hands back the mode captured in this call, and reconfiguring a recycled row
        // replaces the listener. The listener is invoked without a null check, so a non-null one
        // must be passed.
        this.helpModeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onItemClick(helpMode);
            }
        });

        // Keys follow dico.<role>.support.modules.<mode>.text and .button. Client is checked
        // before driver, so a user with both flags gets client text. With no user, a user with
        // neither flag, or a mode not listed, neither text is set and the views keep their
        // previous content.
        switch (helpMode) {
            // For example, a driver on HelpModeTicketing gets the string for
            // dico.driver.support.modules.ticketing.text in the label and the string for the
            // matching .button key on the button.
            case HelpModeTicketing:
                if (Services.session().getCurrentUser() != null) {
                    if (Services.session().getCurrentUser().isClient) {
                        helpModeText.setText(Services.dico().getString("dico.client.support.modules.ticketing.text"));
                        helpModeButton.setText(Services.dico().getString("dico.client.support.modules.ticketing.button"));
                    } else if (Services.session().getCurrentUser().isDriver) {
                        helpModeText.setText(Services.dico().getString("dico.driver.support.modules.ticketing.text"));
                        helpModeButton.setText(Services.dico().getString("dico.driver.support.modules.ticketing.button"));
                    }
                }
                break;
            case HelpModeMail:
                if (Services.session().getCurrentUser() != null) {
                    if (Services.session().getCurrentUser().isClient) {
                        helpModeText.setText(Services.dico().getString("dico.client.support.modules.mail.text"));
                        helpModeButton.setText(Services.dico().getString("dico.client.support.modules.mail.button"));
                    } else if (Services.session().getCurrentUser().isDriver) {
                        helpModeText.setText(Services.dico().getString("dico.driver.support.modules.mail.text"));
                        helpModeButton.setText(Services.dico().getString("dico.driver.support.modules.mail.button"));
                    }
                }
                break;
            case HelpModeLiveChat:
                if (Services.session().getCurrentUser() != null) {
                    if (Services.session().getCurrentUser().isClient) {
                        helpModeText.setText(Services.dico().getString("dico.client.support.modules.liveChat.text"));
                        helpModeButton.setText(Services.dico().getString("dico.client.support.modules.liveChat.button"));
                    } else if (Services.session().getCurrentUser().isDriver) {
                        helpModeText.setText(Services.dico().getString("dico.driver.support.modules.liveChat.text"));
                        helpModeButton.setText(Services.dico().getString("dico.driver.support.modules.liveChat.button"));
                    }
                }
                break;
            case HelpModeAssistance:
                if (Services.session().getCurrentUser() != null) {
                    if (Services.session().getCurrentUser().isClient) {
                        helpModeText.setText(Services.dico().getString("dico.client.support.modules.assistance.text"));
                        helpModeButton.setText(Services.dico().getString("dico.client.support.modules.assistance.button"));
                    } else if (Services.session().getCurrentUser().isDriver) {
                        helpModeText.setText(Services.dico().getString("dico.driver.support.modules.assistance.text"));
                        helpModeButton.setText(Services.dico().getString("dico.driver.support.modules.assistance.button"));
                    }
                }
                break;
            case HelpModeKnowledgeBase:
                if (Services.session().getCurrentUser() != null) {
                    if (Services.session().getCurrentUser().isClient) {
                        helpModeText.setText(Services.dico().getString("dico.client.support.modules.knowledgeBase.text"));
                        helpModeButton.setText(Services.dico().getString("dico.client.support.modules.knowledgeBase.button"));
                    } else if (Services.session().getCurrentUser().isDriver) {
                        helpModeText.setText(Services.dico().getString("dico.driver.support.modules.knowledgeBase.text"));
                        helpModeButton.setText(Services.dico().getString("dico.driver.support.modules.knowledgeBase.button"));
                    }
                }
                break;
        }
    }

}
