/*
 * Connects the fifteen view fields of DriverRegisterLicenceFragment to views found by id in a
 * layout, and disconnects them in unbind. The fields fall into groups: the title text; the taxi
 * number and the licence number, each bound both as its edit text and as the TextInputLayout that
 * wraps it; the licence expiration, with an edit text, an input layout, a button and a container;
 * the licence image, with a button, an image view and a container; and the submit button with the
 * bottom panel and the main container. The constructor must finish before any of these fields is
 * read, and unbind works only once.
 */
package com.garmevex.roby.fragments.connexion.taxi;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garmevex.roby.R;

public class DriverRegisterLicenceFragment_ViewBinding implements Unbinder {
  private DriverRegisterLicenceFragment target;

  public DriverRegisterLicenceFragment_ViewBinding(DriverRegisterLicenceFragment target,
      View source) {
    // Kept so that unbind knows which fragment's fields to clear; while it is non-null, the
    // binding is live.
    this.target = target;

    target.signinTextInfo = Utils.findRequiredViewAsType(source, R.id.signin_text_info, "field 'signinTextInfo'", TextView.class);
    // Each lookup throws, naming the field, when its id is absent from source or the view there
    // has another type, so a layout lacking any of these fifteen ids cannot be bound.
    target.registerDriverTaxiNumber = Utils.findRequiredViewAsType(source, R.id.register_driver_taxi_number, "field 'registerDriverTaxiNumber'", AppCompatEditText.class);
    target.registerDriverTaxiNumberInput = Utils.findRequiredViewAsType(source, R.id.register_driver_taxi_number_input, "field 'registerDriverTaxiNumberInput'", TextInputLayout.class);
    target.registerDriverLicenceNumber = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_number, "field 'registerDriverLicenceNumber'", AppCompatEditText.class);
    target.registerDriverLicenceNumberInput = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_number_input, "field 'registerDriverLicenceNumberInput'", TextInputLayout.class);
    target.registerDriverLicenceExpiration = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_expiration, "field 'registerDriverLicenceExpiration'", AppCompatEditText.class);
    target.registerDriverLicenceExpirationInput = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_expiration_input, "field 'registerDriverLicenceExpirationInput'", TextInputLayout.class);
    // The expiration entry has its own button beside the edit text, and each is bound to a
    // separate field.
    target.registerDriverLicenceExpirationButton = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_expiration_button, "field 'registerDriverLicenceExpirationButton'", Button.class);
    target.registerDriverLicenceImageButton = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_image_button, "field 'registerDriverLicenceImageButton'", Button.class);
    target.registerDriverLicenceImage = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_image, "field 'registerDriverLicenceImage'", ImageView.class);
    target.signinButton = Utils.findRequiredViewAsType(source, R.id.signin_button, "field 'signinButton'", Button.class);
    target.bottomPanel = Utils.findRequiredViewAsType(source, R.id.bottom_panel, "field 'bottomPanel'", RelativeLayout.class);
    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", RelativeLayout.class);
    // Containers are bound as RelativeLayout, so the views under these ids in the layout must be
    // RelativeLayouts.
    target.registerDriverLicenceImageContainer = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_image_container, "field 'registerDriverLicenceImageContainer'", RelativeLayout.class);
    target.registerDriverLicenceExpirationContainer = Utils.findRequiredViewAsType(source, R.id.register_driver_licence_expiration_container, "field 'registerDriverLicenceExpirationContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    DriverRegisterLicenceFragment target = this.target;
    // A null target means unbind already ran, so a repeated call throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's references to the destroyed view hierarchy.
    target.signinTextInfo = null;
    target.registerDriverTaxiNumber = null;
    target.registerDriverTaxiNumberInput = null;
    target.registerDriverLicenceNumber = null;
    target.registerDriverLicenceNumberInput = null;
    target.registerDriverLicenceExpiration = null;
    target.registerDriverLicenceExpirationInput = null;
    target.registerDriverLicenceExpirationButton = null;
    target.registerDriverLicenceImageButton = null;
    target.registerDriverLicenceImage = null;
    target.signinButton = null;
    target.bottomPanel = null;
    target.mainContainer = null;
    target.registerDriverLicenceImageContainer = null;
    target.registerDriverLicenceExpirationContainer = null;
  }
}
