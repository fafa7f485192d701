// Stand-in for the back end's remote settings: the "config" and "dico" blocks of the meta that
// installation init/update answers carry. Every config key the app reads (model Config, the
// registration forms) and every dico key it reads (Services.dico() paths, setUI blocks, lists),
// in one plain language: the values are plain words of what each key names.
package com.garmevex.roby.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Settings {

    static final String[] DRIVER_FIELDS = {"firstname", "lastname", "gender", "company", "vatNumber", "billingAddressLine1",
            "billingAddressLine2", "zipCode", "city", "country", "taxiNumber", "taxiLicenceNumber", "taxiLicenceExpireAt",
            "taxiLicenceFiles", "driverLicenceNumber", "driverLicenceDate", "driverLicenceFiles", "vehicleType", "vehicleBrand",
            "vehicleColor", "vehicleLicencePlate", "vehicleSeatNumber", "vehicleTrunkVolume", "pricingArea", "pricingTakeOn",
            "pricingDayKmRate", "pricingNightKmRate", "pricingDayHourlyRate", "pricingNightHourlyRate",
            "pricingRoundtripDayKmRate", "pricingRoundtripNightKmRate"};
    /** Driver fields that must be filled (Api.DRIVER_REQUIRED says where); none is hidden. */
    static final String REQUIRED = " firstname lastname taxiLicenceNumber driverLicenceNumber vehicleType vehicleBrand vehicleLicencePlate vehicleSeatNumber ";

    /** The meta of an installation answer: {config, dico}; outside the service area, the master version. */
    static JsonObject meta(boolean inArea) {
        JsonObject config = JsonParser.parseString(CONFIG).getAsJsonObject();
        if (!inArea) {
            config.getAsJsonObject("version").addProperty("key", "master");
            config.addProperty("enabled", false);
        }
        JsonObject driverFields = new JsonObject();
        for (String f : DRIVER_FIELDS) {
            driverFields.add(f, StubServer.jo("required", REQUIRED.contains(" " + f + " "), "hidden", false));
        }
        JsonObject clientFields = new JsonObject();
        for (String f : new String[]{"firstname", "lastname", "gender"}) {
            clientFields.add(f, StubServer.jo("required", !"gender".equals(f), "hidden", false));
        }
        config.add("forms", StubServer.jo("driverRegistration", StubServer.jo("fields", driverFields),
                "clientRegistration", StubServer.jo("fields", clientFields)));
        JsonObject colors = new JsonObject();
        colors.add("both", StubServer.jo("primary", "#F39200"));
        colors.add("client", StubServer.jo("primary", "#F39200"));
        colors.add("driver", StubServer.jo("primary", "#1D1D1B"));
        config.add("colors", colors);
        return StubServer.jo("config", config, "dico", dico());
    }

    static JsonObject dico() {
        JsonObject root = new JsonObject();
        for (String line : DICO.split("\n")) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (eq < 0) continue;
            put(root, line.substring(0, eq), StubServer.el(line.substring(eq + 1)));
        }
        JsonObject dico = root.getAsJsonObject("dico");
        JsonObject lists = dico.getAsJsonObject("common").getAsJsonObject("lists");
        lists.add("carBrands", StubServer.jo("renault", "Renault", "peugeot", "Peugeot", "citroen", "Citroen",
                "toyota", "Toyota", "mercedes", "Mercedes", "skoda", "Skoda"));
        lists.add("vehicleColors", StubServer.jo("black", "Black", "white", "White", "grey", "Grey", "blue", "Blue", "red", "Red"));
        lists.add("trunkVolumes", StubServer.jo("small", "Small trunk", "medium", "Medium trunk", "large", "Large trunk"));
        lists.add("feedbackTags", StubServer.jo("late", "Late", "rude", "Rude", "dirtyVehicle", "Dirty vehicle",
                "wrongAddress", "Wrong address", "changedMind", "Changed my mind", "tooLong", "Too long to come",
                "punctual", "Punctual", "friendly", "Friendly", "cleanVehicle", "Clean vehicle", "safeDriving", "Safe driving",
                "noShow", "Client did not show up", "longWay", "Took a longer way", "lastMinuteCancel", "Cancelled at the last minute",
                "clearDirections", "Clear directions", "leftMess", "Left the vehicle dirty", "other", "Other"));
        JsonObject rating = lists.has("rating") ? lists.getAsJsonObject("rating") : new JsonObject();
        rating.add("stars", StubServer.ja("Very bad", "Bad", "Fair", "Good", "Excellent"));
        lists.add("rating", rating);
        return dico;
    }

    private static void put(JsonObject root, String path, JsonElement value) {
        String[] ks = path.split("\\.");
        JsonObject cur = root;
        for (int i = 0; i < ks.length - 1; i++) {
            JsonElement next = cur.get(ks[i]);
            if (next == null || !next.isJsonObject()) {
                JsonObject o = new JsonObject();
                if (next != null) o.add("label", next);
                cur.add(ks[i], o);
                next = o;
            }
            cur = next.getAsJsonObject();
        }
        cur.add(ks[ks.length - 1], value);
    }

    /** A client's tags tell of his driver (cancel: by the status the run ended in, or had before). */
    private static final String CLIENT_FEEDBACK = """
            {"cancel": {"clientCancelledBeforeScheduled": ["changedMind", "tooLong"],
                        "clientCancelledAfterScheduled": ["changedMind", "tooLong", "late"],
                        "clientCancelledAfterPickedUp": ["rude", "dirtyVehicle"],
                        "driverCancelled": ["late", "rude"],
                        "scheduled": ["late", "rude"], "clientPickedUp": ["rude", "dirtyVehicle"]},
             "rating": {"positive": ["punctual", "friendly", "cleanVehicle", "safeDriving"],
                        "negative": ["late", "rude", "dirtyVehicle", "longWay", "other"]}}""";
    /** A driver's tags tell of his client. */
    private static final String DRIVER_FEEDBACK = """
            {"cancel": {"clientCancelledAfterScheduled": ["lastMinuteCancel", "wrongAddress"],
                        "clientCancelledAfterPickedUp": ["rude", "wrongAddress"],
                        "driverCancelled": ["noShow", "wrongAddress", "rude"],
                        "scheduled": ["lastMinuteCancel", "wrongAddress"], "clientPickedUp": ["rude", "wrongAddress"]},
             "rating": {"positive": ["punctual", "friendly", "clearDirections"],
                        "negative": ["late", "rude", "wrongAddress", "leftMess", "other"]}}""";

    static final String CONFIG = """
            {"currency": {"multiplier": 100, "code": "EUR", "symbol": "€"},
             "version": {"key": "paris", "value": "2026-01-01T00:00:00.000Z"},
             "enabled": true,
             "module": {"exports": {"client": {"runRequests": {"availableTypes": [
                {"type": "classic", "defaultMaxSeats": 4, "defaultMaxBags": 2},
                {"type": "break", "defaultMaxSeats": 4, "defaultMaxBags": 4},
                {"type": "van", "defaultMaxSeats": 7, "defaultMaxBags": 6},
                {"type": "premium", "defaultMaxSeats": 4, "defaultMaxBags": 3}]}}}},
             "androidAskAppRating": false,
             "pricing": {"nbFreeRuns": 3,
                "package": {"categories": [{"name": "airports", "subcategories": ["cdg", "orly"]},
                                           {"name": "trainStations", "subcategories": ["gareDeLyon", "gareDuNord"]},
                                           {"name": "trip", "subcategories": ["city"]}]},
                "tips": {"mode": "currency", "amounts": {"low": 1, "medium": 2, "high": 5}}},
             "minVersionCode": 1,
             "countryName": "FR",
             "inAppPurchases": {"pro": {"productId": "roby_pro"}},
             "registration": {"codeLength": 4, "availableChannels": ["sms", "voice", "whatsapp"], "nbChannelToDisplay": 2},
             "runNotification": "taxiService",
             "tutorialDriver": ["welcome", "order", "follow", "pay", "rate"],
             "tutorialClient": ["welcome", "order", "follow", "pay", "rate"],
             "runRequests": {"seatNumbers": [1, 2, 3, 4, 5, 6, 7],
                "vehicleTypes": {"bigTaxi": {"defaultMaxSeats": 7, "defaultMaxBags": 6, "type": "bigTaxi"},
                                 "smallTaxi": {"defaultMaxSeats": 4, "defaultMaxBags": 2, "type": "smallTaxi"},
                                 "premium": {"defaultMaxSeats": 4, "defaultMaxBags": 3, "type": "premium"},
                                 "van": {"defaultMaxSeats": 7, "defaultMaxBags": 6, "type": "van"},
                                 "break": {"defaultMaxSeats": 4, "defaultMaxBags": 4, "type": "break"},
                                 "classic": {"defaultMaxSeats": 4, "defaultMaxBags": 2, "type": "classic"}}},
             "authMode": "both",
             "driver": {
                "support": {"modules": {"assistance": {"phoneNumber": "+33100000001"}, "mail": {"email": "drivers@roby.example"}},
                            "list": ["assistance", "mail", "ticketing", "knowledgeBase"]},
                "ads": {"interstitialDisplayWaitingTime": 10000},
                "taxiRankCheck": {"androidRefreshInterval": 60},
                "updatePosition": {"androidRefreshFastInterval": 5, "androidRefreshInterval": 15},
                "features": {"accountEdition": true, "waitingSlides": true, "payment": true, "pricing": true,
                             "taxiRanks": true, "runRequestCancelationSecondConfirmPopup": true,
                             "runRequestEstimateOnNotification": true, "ads": false, "runRequestAmountEdition": true,
                             "canCancelRunRequest": true},
                "runRequests": {"aroundMe": {"minRefreshInterval": 30},
                    "availableVehicleTypes": ["classic", "break", "van", "premium"],
                    "history": {"nbMaxRate": 3, "nbMaxFeedback": 3},
                    "proposedCriterias": ["payment", "pets", "wifi", "water", "phoneCharger", "pmr"],
                    "notificationDisplayFormat": "classic",
                    "notificationAvailabilityEndTimeWarning": 10,
                    "waitingForClientPaymentTimeout": 60,
                    "notificationDisplayFormatsAndroid": {"default": "classic"},
                    "pickupValidationMinDistance": 0.5,
                    "feedbackTags": {"instant": DFB, "delivery": DFB, "pro": DFB, "cpam": DFB, "pmr": DFB}},
                "updateSettings": {"refreshInterval": 3600, "minUpdateInterval": 300, "radius": 2},
                "carBrands": ["renault", "peugeot", "citroen", "toyota", "mercedes", "skoda"],
                "waitingSlides": {"minTimeIntervalBetweenEachDisplay": 600, "randomDisplay": false,
                                  "list": ["slide1", "slide2", "slide3"], "nbSlideToDisplay": 2, "autoSlideTimeout": 5,
                                  "timeToDisplay": 10},
                "communityGroups": [{"region": {"countryName": "FR", "city": "Paris"}, "vehicleType": "classic",
                                     "link": "https://chat.roby.example/paris-drivers"}]},
             "client": {
                "support": {"modules": {"assistance": {"phoneNumber": "+33100000002"}, "mail": {"email": "help@roby.example"}},
                            "list": ["assistance", "mail", "ticketing", "knowledgeBase"]},
                "ads": {"interstitialDisplayWaitingTime": 10000},
                "updatePosition": {"androidRefreshFastInterval": 5, "androidRefreshInterval": 15},
                "features": {"waitingSlides": false, "proServices": true, "payment": true, "packagesDisplay": true,
                             "runRequestCancelationSecondConfirmPopup": true, "ads": false, "favoriteAddresses": true},
                "pro": {"contactPhoneNumber": "+33100000003", "maxSimultaneousRunRequests": 3},
                "runRequests": {"notifyingTimeout": 120000,
                    "availableTypes": ["classic", "break", "van", "premium"],
                    "history": {"nbMaxRate": 3, "nbMaxFeedback": 3},
                    "desiredCriterias": ["payment", "pets", "wifi", "water", "phoneCharger", "pmr"],
                    "ratingFeedbackTags": {"positive": ["punctual", "friendly", "cleanVehicle", "safeDriving"],
                                           "negative": ["late", "rude", "dirtyVehicle"]},
                    "feedbackTags": {"instant": CFB, "delivery": CFB, "pro": CFB, "cpam": CFB, "pmr": CFB}},
                "positionAdjustementRadius": 0.2,
                "autocompleteRadius": 30000,
                "positionAdjustementPrecision": 0.05,
                "waitingSlides": {"randomDisplay": false, "list": ["slide1", "slide2", "slide3"], "nbSlideToDisplay": 2,
                                  "autoSlideTimeout": 5},
                "updateSettings": {"radius": 2, "minUpdateInterval": 300, "refreshInterval": 3600}}}
            """.replace("CFB", CLIENT_FEEDBACK).replace("DFB", DRIVER_FEEDBACK);

    /** Dico keys, one "path=value" a line. */
    static final String DICO = """
            dico.apiErrors.auth.invalidPhoneNumber=This phone number is not valid
            dico.apiErrors.auth.expiredToken=Your session has expired, please try again
            dico.apiErrors.common.methodNotAllowed=This action is not possible
            dico.apiErrors.common.serverError=Something went wrong, please try again
            dico.apiErrors.payment.amountTooLow=The amount is below the price of the run
            dico.apiErrors.runRequest.alreadyHasActiveRunRequest=You already have a run in progress
            dico.apiErrors.runRequest.outsideArea=This place is outside our service area
            dico.apiErrors.auth.alreadyRegistered=You already have an account, please log in
            dico.apiErrors.auth.firebaseError.FirebaseAuthWeakPasswordException=The password must have at least 6 characters
            dico.apiErrors.auth.firebaseError.accountExistsWithDifferentCredentials=An account already exists with this email
            dico.apiErrors.auth.firebaseError.userNotFound=No account with this email
            dico.apiErrors.auth.forbidden=You are not allowed to do this
            dico.apiErrors.auth.invalidFirebaseId=Your session is not valid, please log in again
            dico.apiErrors.auth.invalidPhoneValidationCode=The code is wrong
            dico.apiErrors.auth.invalidPhoneValidationCodeToken=The code has expired, please ask a new one
            dico.apiErrors.auth.missingPhoneVerificationChannelRequest=Please choose how to receive your code
            dico.apiErrors.auth.phoneNumberAlreadyRegistered=This phone number already has an account, please log in
            dico.apiErrors.auth.phoneNumberNotValidated=Please validate your phone number
            dico.apiErrors.auth.phoneNumberValidationRequestMaxRequestQuotaExceeded=Too many codes asked, please try again later
            dico.apiErrors.auth.phoneNumberValidationRequestMinTimeQuotaExceeded=Please wait before asking a new code
            dico.apiErrors.auth.userNotFound=No account found, please sign up
            dico.apiErrors.common.invalidParameter=Some information is missing or wrong
            dico.apiErrors.common.notFound=Not found
            dico.apiErrors.notification.notFound=This notification no longer exists
            dico.apiErrors.payment.cardDeclined=Your card was declined
            dico.apiErrors.payment.cardNotFound=This card no longer exists
            dico.apiErrors.payment.missingCard=Please add a card first
            dico.apiErrors.runRequest.alreadyAccepted=Another driver already took this run
            dico.apiErrors.runRequest.amountTooHigh=The amount is too high
            dico.apiErrors.runRequest.invalidClientCode=The client code is wrong
            dico.apiErrors.runRequest.invalidRunRequestStatus=This is not possible at this step of the run
            dico.apiErrors.runRequest.noDriverAvailable=No driver is available
            dico.apiErrors.runRequest.notFound=This run no longer exists
            dico.apiErrors.sponsorship.alreadySponsored=You already have a sponsor
            dico.apiErrors.sponsorship.invalidSponsorGodfather=This sponsor link is not valid
            dico.apiErrors.stripe.planNotFound=This plan does not exist
            dico.apiErrors.stripe.subscriptionNotFound=This subscription no longer exists
            dico.apiErrors.taxiRank.notCheckedIn=You are not checked in at a taxi rank
            dico.apiErrors.taxiRank.notFound=There is no taxi rank here
            dico.authentication.driverRegistration.intro.requiredItem1=Required item 1
            dico.authentication.driverRegistration.intro.requiredItem2=Required item 2
            dico.authentication.driverRegistration.intro.requiredItem3=Required item 3
            dico.authentication.driverRegistration.intro.requiredItem4=Required item 4
            dico.authentication.driverRegistration.intro.requiredTitle=Required title
            dico.authentication.driverRegistration.intro.title=Intro
            dico.authentication.driverRegistration.login.step1.title=Login
            dico.authentication.driverRegistration.step1.firstname.errors.missingParameter=Firstname is missing
            dico.authentication.driverRegistration.step1.firstname.label=Firstname
            dico.authentication.driverRegistration.step1.gender.errors.missingParameter=Gender is missing
            dico.authentication.driverRegistration.step1.gender.label=Gender
            dico.authentication.driverRegistration.step1.lastname.errors.missingParameter=Lastname is missing
            dico.authentication.driverRegistration.step1.lastname.label=Lastname
            dico.authentication.driverRegistration.step1.submit=Submit
            dico.authentication.driverRegistration.step1.title=Driver registration
            dico.authentication.driverRegistration.step10.pricingArea.errors.missingParameter=Pricing area is missing
            dico.authentication.driverRegistration.step10.pricingArea.label=Pricing area
            dico.authentication.driverRegistration.step10.pricingTakeOn.errors.missingParameter=Pricing take on is missing
            dico.authentication.driverRegistration.step10.pricingTakeOn.label=Pricing take on (%@)
            dico.authentication.driverRegistration.step10.submit=Submit
            dico.authentication.driverRegistration.step10.title=Driver registration
            dico.authentication.driverRegistration.step11.pricingDayHourlyRate.errors.missingParameter=Pricing day hourly rate is missing
            dico.authentication.driverRegistration.step11.pricingDayHourlyRate.label=Pricing day hourly rate (%@)
            dico.authentication.driverRegistration.step11.pricingNightHourlyRate.errors.missingParameter=Pricing night hourly rate is missing
            dico.authentication.driverRegistration.step11.pricingNightHourlyRate.label=Pricing night hourly rate (%@)
            dico.authentication.driverRegistration.step11.submit=Submit
            dico.authentication.driverRegistration.step11.subtitle=Driver registration
            dico.authentication.driverRegistration.step11.title=Driver registration
            dico.authentication.driverRegistration.step12.pricingDayKmRate.errors.missingParameter=Pricing day km rate is missing
            dico.authentication.driverRegistration.step12.pricingDayKmRate.label=Pricing day km rate (%@)
            dico.authentication.driverRegistration.step12.pricingNightKmRate.errors.missingParameter=Pricing night km rate is missing
            dico.authentication.driverRegistration.step12.pricingNightKmRate.label=Pricing night km rate (%@)
            dico.authentication.driverRegistration.step12.submit=Submit
            dico.authentication.driverRegistration.step13.pricingRoundtripDayKmRate.errors.missingParameter=Pricing roundtrip day km rate is missing
            dico.authentication.driverRegistration.step13.pricingRoundtripDayKmRate.label=Pricing roundtrip day km rate (%@)
            dico.authentication.driverRegistration.step13.pricingRoundtripNightKmRate.errors.missingParameter=Pricing roundtrip night km rate is missing
            dico.authentication.driverRegistration.step13.pricingRoundtripNightKmRate.label=Pricing roundtrip night km rate (%@)
            dico.authentication.driverRegistration.step13.submit=Submit
            dico.authentication.driverRegistration.step13.subtitle=Driver registration
            dico.authentication.driverRegistration.step13.title=Driver registration
            dico.authentication.driverRegistration.step14.errors.accountNotValidated=Account not validated
            dico.authentication.driverRegistration.step14.popupConfirm.description=Popup confirm
            dico.authentication.driverRegistration.step14.popupConfirm.title=Popup confirm
            dico.authentication.driverRegistration.step14.resend=Resend
            dico.authentication.driverRegistration.step14.submit=Submit
            dico.authentication.driverRegistration.step14.subtitle=Driver registration
            dico.authentication.driverRegistration.step14.title=Driver registration
            dico.authentication.driverRegistration.step15.submit=Submit
            dico.authentication.driverRegistration.step15.text=Driver registration (${vehicleType}, ${city})
            dico.authentication.driverRegistration.step2.company.errors.missingParameter=Company is missing
            dico.authentication.driverRegistration.step2.company.label=Company
            dico.authentication.driverRegistration.step2.submit=Submit
            dico.authentication.driverRegistration.step2.vatNumber.errors.missingParameter=Vat number is missing
            dico.authentication.driverRegistration.step2.vatNumber.label=Vat number
            dico.authentication.driverRegistration.step3.billingAddressLine1.errors.missingParameter=Billing address line 1 is missing
            dico.authentication.driverRegistration.step3.billingAddressLine1.label=Billing address line 1
            dico.authentication.driverRegistration.step3.billingAddressLine2.errors.missingParameter=Billing address line 2 is missing
            dico.authentication.driverRegistration.step3.billingAddressLine2.label=Billing address line 2
            dico.authentication.driverRegistration.step3.submit=Submit
            dico.authentication.driverRegistration.step3.title=Driver registration
            dico.authentication.driverRegistration.step4.city.errors.missingParameter=City is missing
            dico.authentication.driverRegistration.step4.city.label=City
            dico.authentication.driverRegistration.step4.country.errors.missingParameter=Country is missing
            dico.authentication.driverRegistration.step4.country.label=Country
            dico.authentication.driverRegistration.step4.submit=Submit
            dico.authentication.driverRegistration.step4.title=Driver registration
            dico.authentication.driverRegistration.step4.zipCode.errors.missingParameter=Zip code is missing
            dico.authentication.driverRegistration.step4.zipCode.label=Zip code
            dico.authentication.driverRegistration.step5.submit=Submit
            dico.authentication.driverRegistration.step5.taxiLicenceExpireAt.errors.missingParameter=Taxi licence expire at is missing
            dico.authentication.driverRegistration.step5.taxiLicenceExpireAt.label=Taxi licence expire at
            dico.authentication.driverRegistration.step5.taxiLicenceFiles.errors.missingParameter=Taxi licence files is missing
            dico.authentication.driverRegistration.step5.taxiLicenceFiles.label=Taxi licence files
            dico.authentication.driverRegistration.step5.taxiLicenceNumber.errors.missingParameter=Taxi licence number is missing
            dico.authentication.driverRegistration.step5.taxiLicenceNumber.label=Taxi licence number
            dico.authentication.driverRegistration.step5.taxiNumber.errors.missingParameter=Taxi number is missing
            dico.authentication.driverRegistration.step5.taxiNumber.label=Taxi number
            dico.authentication.driverRegistration.step5.title=Driver registration
            dico.authentication.driverRegistration.step6.driverLicenceDate.errors.missingParameter=Driver licence date is missing
            dico.authentication.driverRegistration.step6.driverLicenceDate.label=Driver licence date
            dico.authentication.driverRegistration.step6.driverLicenceFiles.errors.missingParameter=Driver licence files is missing
            dico.authentication.driverRegistration.step6.driverLicenceFiles.label=Driver licence files
            dico.authentication.driverRegistration.step6.driverLicenceNumber.errors.missingParameter=Driver licence number is missing
            dico.authentication.driverRegistration.step6.driverLicenceNumber.label=Driver licence number
            dico.authentication.driverRegistration.step6.submit=Submit
            dico.authentication.driverRegistration.step6.title=Driver registration
            dico.authentication.driverRegistration.step7.submit=Submit
            dico.authentication.driverRegistration.step7.title=Driver registration
            dico.authentication.driverRegistration.step7.vehicleColor.errors.missingParameter=Vehicle color is missing
            dico.authentication.driverRegistration.step7.vehicleColor.label=Vehicle color
            dico.authentication.driverRegistration.step7.vehicleLicencePlate.errors.missingParameter=Vehicle licence plate is missing
            dico.authentication.driverRegistration.step7.vehicleLicencePlate.label=Vehicle licence plate
            dico.authentication.driverRegistration.step7.vehicleType.errors.missingParameter=Vehicle type is missing
            dico.authentication.driverRegistration.step7.vehicleType.label=Vehicle type
            dico.authentication.driverRegistration.step8.vehicleBrand.errors.missingParameter=Vehicle brand is missing
            dico.authentication.driverRegistration.step8.vehicleBrand.label=Vehicle brand
            dico.authentication.driverRegistration.step8.vehicleSeatNumber.errors.missingParameter=Vehicle seat number is missing
            dico.authentication.driverRegistration.step8.vehicleSeatNumber.label=Vehicle seat number
            dico.authentication.driverRegistration.step8.vehicleTrunkVolume.errors.missingParameter=Vehicle trunk volume is missing
            dico.authentication.driverRegistration.step8.vehicleTrunkVolume.label=Vehicle trunk volume
            dico.authentication.driverRegistration.step9.submit=Submit
            dico.authentication.driverRegistration.step9.title=Driver registration
            dico.authentication.driverRegistration.step9.wifi.description=Wifi
            dico.authentication.driverRegistration.step9.wifi.password.label=Password
            dico.authentication.driverRegistration.step9.wifi.popupEnable=Popup enable
            dico.authentication.driverRegistration.step9.wifi.ssid.label=Ssid
            dico.authentication.errors.googleAuthFailed=Google auth failed
            dico.authentication.login.forgottenPassword.confirmationMessage=Confirmation message
            dico.authentication.login.forgottenPassword.email.errors.invalidValue=Email is not valid
            dico.authentication.login.forgottenPassword.email.errors.missingParameter=Email is missing
            dico.authentication.login.forgottenPassword.email.label=Email
            dico.authentication.login.forgottenPassword.label=Forgotten password
            dico.authentication.login.forgottenPassword.submit=Submit
            dico.authentication.login.forgottenPassword.title=Forgotten password
            dico.authentication.login.step1.email.errors.alreadyExists=Email is already used
            dico.authentication.login.step1.email.errors.invalidValue=Email is not valid
            dico.authentication.login.step1.email.errors.missingParameter=Email is missing
            dico.authentication.login.step1.email.label=Email
            dico.authentication.login.step1.socialTitle=Or log in with
            dico.authentication.login.step1.submit=Submit
            dico.authentication.login.step1.title=Log in
            dico.authentication.login.step2.forgotPassword=Forgot your password?
            dico.authentication.login.step2.password.errors.invalidValue=Password is not valid
            dico.authentication.login.step2.password.errors.missingParameter=Password is missing
            dico.authentication.login.step2.password.label=Password
            dico.authentication.login.step2.submit=Submit
            dico.authentication.register.cancelConfirmation=Cancel confirmation
            dico.authentication.register.login.step1.title=Login
            dico.authentication.register.name.labelFirstName=Label first name
            dico.authentication.register.name.labelLastName=Label last name
            dico.authentication.register.name.title=Name
            dico.authentication.register.password.description=Password
            dico.authentication.register.password.labelPasswordConfirmation=Label password confirmation
            dico.authentication.register.registrationSuccess=Registration success
            dico.authentication.userChoice.connectLabel=Already have an account? Log in
            dico.authentication.userChoice.createAccountClient=Create a client account
            dico.client.driverRating.failedSubtitle=Failed subtitle
            dico.client.driverRating.feedback_text=Feedback text
            dico.client.driverRating.feedbacks.actions.no=No
            dico.client.driverRating.feedbacks.actions.yes=Yes
            dico.client.driverRating.feedbacks.description=Feedbacks
            dico.client.driverRating.label=Driver rating
            dico.client.driverRating.submit_feedback_no=Submit feedback no
            dico.client.driverRating.submit_feedback_yes=Submit feedback yes
            dico.client.driverRating.subtitle=Driver rating
            dico.client.driverRating.successSubtitle=Success subtitle
            dico.client.driverRating.text=Driver rating
            dico.client.driverRating.title=Driver rating
            dico.client.favoriteDrivers.description=Favorite drivers
            dico.client.favoriteDrivers.title=Favorite drivers
            dico.client.help.url=Url
            dico.client.info.popupRegionDisable.actions.yes=Yes
            dico.client.info.popupRegionDisable.subtitle=Popup region disable
            dico.client.info.popupRegionDisable.title=Popup region disable
            dico.client.legal.url=Url
            dico.client.menu.becomeDriver=Become driver
            dico.client.menu.cards=Payment cards
            dico.client.menu.favoriteDrivers=Favourite drivers
            dico.client.menu.help=Help
            dico.client.menu.history=My runs
            dico.client.menu.home=Order a taxi
            dico.client.menu.legal=Legal
            dico.client.menu.notifications=Notifications
            dico.client.menu.pro=Concierge account
            dico.client.menu.sponsorship=Sponsorship
            dico.client.menu.support=Support
            dico.client.notifications.empty=Empty
            dico.client.notifications.title=Notifications
            dico.client.ongoingRun.cancel=Cancel
            dico.client.ongoingRun.clientWaiting=Client waiting
            dico.client.ongoingRun.estimatedArrival=Estimated arrival
            dico.client.ongoingRun.estimatedPrice=Estimated price
            dico.client.ongoingRun.estimatedTime=Estimated time
            dico.client.ongoingRun.estimationRefreshed=Estimation refreshed
            dico.client.ongoingRun.pickedUpLabel=Picked up label
            dico.client.ongoingRun.popinCancel.actions.no=No
            dico.client.ongoingRun.popinCancel.actions.yes=Yes
            dico.client.ongoingRun.popinCancel.label=Popin cancel
            dico.client.ongoingRun.popinCancel.subtitle=Popin cancel
            dico.client.ongoingRun.popinCancel.title=Popin cancel
            dico.client.ongoingRun.popinCancel2.actions.no=No
            dico.client.ongoingRun.popinCancel2.actions.yes=Yes
            dico.client.ongoingRun.popinCancel2.label=Popin cancel 2
            dico.client.ongoingRun.popinCancel2.subtitle=Popin cancel 2
            dico.client.ongoingRun.popinCancel2.title=Popin cancel 2
            dico.client.ongoingRun.popupOffline.text=Popup offline
            dico.client.ongoingRun.popupWifi.actions.ok=Ok
            dico.client.ongoingRun.popupWifi.connectionInfoTitle=Connection info title
            dico.client.ongoingRun.popupWifi.subtitle=Popup wifi
            dico.client.ongoingRun.popupWifi.title=Popup wifi
            dico.client.ongoingRun.scheduledLabel=Scheduled label
            dico.client.ongoingRun.shortId=Short id
            dico.client.ongoingRun.taxiNumber=Taxi number
            dico.client.parameters.addresses.currentPosition=Current position
            dico.client.parameters.addresses.empty=Empty
            dico.client.parameters.addresses.favorite=Favorite
            dico.client.parameters.addresses.home=Home
            dico.client.parameters.addresses.pro=Pro
            dico.client.parameters.addresses.validateLocation=Validate location
            dico.client.parameters.addresses.work=Work
            dico.client.parameters.confirmPassword=Confirm password
            dico.client.parameters.currentPassword=Current password
            dico.client.parameters.email=Email
            dico.client.parameters.favoriteDrivers.label=Favorite drivers
            dico.client.parameters.favoriteDrivers.title=Favorite drivers
            dico.client.parameters.firstname=Firstname
            dico.client.parameters.gender=Gender
            dico.client.parameters.lastname=Lastname
            dico.client.parameters.logout=Logout
            dico.client.parameters.newPassword=New password
            dico.client.parameters.password=Password
            dico.client.parameters.phoneNumber=Phone number
            dico.client.payment.driverStartPayment.buttonNext=Button next
            dico.client.payment.driverStartPayment.message=Payment by %@
            dico.client.payment.driverStartPayment.messageCard=Message card
            dico.client.payment.driverStartPayment.messageCash=Message cash
            dico.client.payment.driverStartPayment.offlinePaymentLink=Offline payment link
            dico.client.payment.driverStartPayment.tipsTitle=Tips title
            dico.client.payment.driverStartPayment.total=Total
            dico.client.payment.driverStartPayment.type=Type
            dico.client.payment.errors.paymentByCardNotSupported=Payment by card not supported
            dico.client.payment.offlinePayment.buttonNext=Button next
            dico.client.payment.offlinePayment.validationInfo=Validation info
            dico.client.payment.paymentMode.stripe=Stripe
            dico.client.pro.accountSummary.availableVehicleType=Available vehicle type
            dico.client.pro.accountSummary.commercialSign=Commercial sign
            dico.client.pro.accountSummary.contact=Contact
            dico.client.pro.accountSummary.contactUs=Contact us
            dico.client.pro.accountSummary.description=Account summary
            dico.client.pro.accountSummary.email=Email
            dico.client.pro.accountSummary.noAvailableVehicleType=No available vehicle type
            dico.client.pro.accountSummary.phone=Phone
            dico.client.pro.accountSummary.pickupAddress=Pickup address
            dico.client.pro.accountSummary.title=Account summary
            dico.client.pro.actions.addOrder=Add order
            dico.client.pro.actions.order=Order
            dico.client.pro.actions.validateEstimation=Validate estimation
            dico.client.pro.cancelled=Cancelled
            dico.client.pro.completed=Completed
            dico.client.pro.driverApproaching=Driver approaching
            dico.client.pro.emptyFinished=Empty finished
            dico.client.pro.emptyOngoing=Empty ongoing
            dico.client.pro.emptyOngoingTitle=Empty ongoing title
            dico.client.pro.errors.maxOrderReached=Max order reached (%@)
            dico.client.pro.finished=Finished
            dico.client.pro.infoTitle=Info title
            dico.client.pro.ongoing=Ongoing
            dico.client.pro.runEnded=Run ended
            dico.client.pro.searching=Searching
            dico.client.pro.title=Pro
            dico.client.runRequest.criteria.title=Ride criteria
            dico.client.runRequest.errors.cannotCanceled=Cannot canceled
            dico.client.runRequest.errors.driverApproachingSyncIssues=Driver approaching sync issues
            dico.client.runRequest.errors.estimationFailed=Estimation failed
            dico.client.runRequest.feedbacks.cancellation.commentPlaceholder=Comment placeholder
            dico.client.runRequest.feedbacks.cancellation.errors.commentRequirements=Comment requirements
            dico.client.runRequest.feedbacks.cancellation.submit=Submit
            dico.client.runRequest.feedbacks.cancellation.subtitle=Cancellation
            dico.client.runRequest.feedbacks.cancellation.title=Cancellation
            dico.client.runRequest.feedbacks.rating.commentPlaceholder=Comment placeholder
            dico.client.runRequest.feedbacks.rating.errors.commentRequirements=Please write a comment of more than 32 characters
            dico.client.runRequest.feedbacks.rating.submit=Submit
            dico.client.runRequest.feedbacks.rating.subtitle=Rating
            dico.client.runRequest.feedbacks.rating.title=Rating
            dico.client.runRequest.feedbacks.userCancellation.commentPlaceholder=Comment placeholder
            dico.client.runRequest.feedbacks.userCancellation.errors.commentRequirements=Comment requirements
            dico.client.runRequest.feedbacks.userCancellation.submit=Submit
            dico.client.runRequest.feedbacks.userCancellation.subtitle=User cancellation
            dico.client.runRequest.feedbacks.userCancellation.title=User cancellation
            dico.client.runRequest.form.fields.delayedLegend=Delayed legend
            dico.client.runRequest.form.fields.fromAddress.confirmation=Confirmation
            dico.client.runRequest.form.fields.fromAddress.errors.geolocationFailed=Geolocation failed
            dico.client.runRequest.form.fields.fromAddress.errors.invalidAccuracy=Invalid accuracy
            dico.client.runRequest.form.fields.fromAddress.label=From address
            dico.client.runRequest.form.fields.fromAddress.marker=Marker
            dico.client.runRequest.form.fields.fromAddress.navTitle=Nav title
            dico.client.runRequest.form.fields.fromAddress.title=From address
            dico.client.runRequest.form.fields.pickupDateCTA.label=Pickup date cta
            dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.actions.no=No
            dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.actions.yes=Yes
            dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.subtitle=Popup confirmation delayed order
            dico.client.runRequest.form.fields.popupConfirmationDelayedOrder.title=Popup confirmation delayed order
            dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.no=No
            dico.client.runRequest.form.fields.popupWhatsappInstallRequest.actions.yes=Yes
            dico.client.runRequest.form.fields.popupWhatsappInstallRequest.subtitle=Popup whatsapp install request
            dico.client.runRequest.form.fields.popupWhatsappInstallRequest.title=Popup whatsapp install request
            dico.client.runRequest.form.fields.submit1=Submit 1
            dico.client.runRequest.form.fields.toAddress.confirmation=Confirmation
            dico.client.runRequest.form.fields.toAddress.errors.geolocationFailed=Geolocation failed
            dico.client.runRequest.form.fields.toAddress.errors.minCharNumberRequired=Min char number required
            dico.client.runRequest.form.fields.toAddress.label=To address
            dico.client.runRequest.form.fields.toAddress.marker=Marker
            dico.client.runRequest.form.fields.toAddress.navTitle=Nav title
            dico.client.runRequest.form.fields.toAddress.title=To address
            dico.client.runRequest.form.fields.vehicleSelection.dayPackage=Day package
            dico.client.runRequest.form.fields.vehicleSelection.dayPrice=Day price
            dico.client.runRequest.form.fields.vehicleSelection.estimatedPrice=Estimated price
            dico.client.runRequest.form.fields.vehicleSelection.nightPackage=Night package
            dico.client.runRequest.form.fields.vehicleSelection.nightPrice=Night price
            dico.client.runRequest.payment.offlinePayment=Offline payment
            dico.client.runRequest.popupFeedback.actions.no=No
            dico.client.runRequest.popupFeedback.actions.yes=Yes
            dico.client.runRequest.popupFeedback.subtitle=Popup feedback
            dico.client.runRequest.popupInfo.duration=Duration
            dico.client.runRequest.popupInfo.estimatedArrival=Estimated arrival
            dico.client.runRequest.popupInfo.numberOfTaxiAroundYou=Number of taxi around you
            dico.client.runRequest.popupInfo.pickedUpAt=Picked up at
            dico.client.runRequest.popupInfo.taxiArrival=Taxi arrival
            dico.client.runRequest.requestSummary.cancel=Cancel
            dico.client.runRequest.requestSummary.delayed.label=Delayed
            dico.client.runRequest.requestSummary.delayed.searching=Searching
            dico.client.runRequest.requestSummary.delayed.title=Delayed
            dico.client.runRequest.requestSummary.instant.label=Instant
            dico.client.runRequest.requestSummary.instant.searching=Searching
            dico.client.runRequest.requestSummary.instant.title=Instant
            dico.client.runRequest.requestSummary.label=Request summary
            dico.client.runRequest.requestSummary.popinCancel.actions.no=No
            dico.client.runRequest.requestSummary.popinCancel.actions.yes=Yes
            dico.client.runRequest.requestSummary.popinCancel.label=Popin cancel
            dico.client.runRequest.requestSummary.popinCancel.subtitle=Popin cancel
            dico.client.runRequest.requestSummary.popinCancel.title=Popin cancel
            dico.client.runRequest.requestSummary.popupTimeout.actions.cancel=Cancel
            dico.client.runRequest.requestSummary.popupTimeout.actions.wait=Wait
            dico.client.runRequest.requestSummary.popupTimeout.subtitle=Popup timeout
            dico.client.runRequest.requestSummary.popupTimeout.title=Popup timeout
            dico.client.runRequest.requestSummary.title=Request summary
            dico.client.runRequest.statusUpdateNotifications.clientPickedUp=Client picked up
            dico.client.runRequest.statusUpdateNotifications.delayedConfirmation.subtitle=Delayed confirmation
            dico.client.runRequest.statusUpdateNotifications.delayedConfirmation.title=Delayed confirmation
            dico.client.runRequest.statusUpdateNotifications.driverCancelled=Driver cancelled
            dico.client.runRequestList.changeRate=Change rate
            dico.client.runRequestList.labels.client=Client
            dico.client.runRequestList.labels.driver=Driver
            dico.client.runRequestList.labels.rating=Rating
            dico.client.runRequestList.labels.runRequest=Run request
            dico.client.runRequestList.leaveFeedback=Leave feedback
            dico.client.runRequestList.share=Share
            dico.client.runRequestList.status.COMPLETED=Completed
            dico.client.runRequestList.status.abortedAfterClientPickedUp=Aborted after client picked up
            dico.client.runRequestList.status.abortedAfterPayment=Aborted after payment
            dico.client.runRequestList.status.abortedAfterScheduled=Aborted after scheduled
            dico.client.runRequestList.status.abortedBeforeCompleted=Aborted before completed
            dico.client.runRequestList.status.abortedBeforePayment=Aborted before payment
            dico.client.runRequestList.status.abortedBeforeScheduled=Aborted before scheduled
            dico.client.runRequestList.status.clientCancelledAfterPickedUp=Client cancelled after picked up
            dico.client.runRequestList.status.clientCancelledAfterScheduled=Client cancelled after scheduled
            dico.client.runRequestList.status.clientCancelledBeforeScheduled=Client cancelled before scheduled
            dico.client.runRequestList.status.clientDriverValidated=Client driver validated
            dico.client.runRequestList.status.clientDroppedOff=Client dropped off
            dico.client.runRequestList.status.clientPaymentValidated=Client payment validated
            dico.client.runRequestList.status.clientPickedUp=Client picked up
            dico.client.runRequestList.status.clientRatingCompleted=Client rating completed
            dico.client.runRequestList.status.completed=Completed
            dico.client.runRequestList.status.driverCancelled=Driver cancelled
            dico.client.runRequestList.status.driverPaymentValidated=Driver payment validated
            dico.client.runRequestList.status.driverRatingCompleted=Driver rating completed
            dico.client.runRequestList.status.new=New
            dico.client.runRequestList.status.notified=Notified
            dico.client.runRequestList.status.notifying=Notifying
            dico.client.runRequestList.status.paymentPending=Payment pending
            dico.client.runRequestList.status.scheduled=Scheduled
            dico.client.runRequestList.types.classic=Classic
            dico.client.runRequestList.types.cpam=Cpam
            dico.client.runRequestList.types.delayed=Delayed
            dico.client.runRequestList.types.delivery=Delivery
            dico.client.runRequestList.types.pmr=Pmr
            dico.client.runRequestList.unknownAmount=Unknown amount
            dico.client.sponsorship.send=Send
            dico.client.sponsorship.success=Success
            dico.client.sponsorship.text1=Text 1
            dico.client.sponsorship.text2=Text 2
            dico.client.sponsorship.title=Sponsorship
            dico.client.support.modules.assistance.button=Button
            dico.client.support.modules.assistance.text=Assistance
            dico.client.support.modules.knowledgeBase.button=Button
            dico.client.support.modules.knowledgeBase.text=Knowledge base
            dico.client.support.modules.liveChat.button=Button
            dico.client.support.modules.liveChat.text=Live chat
            dico.client.support.modules.mail.button=Button
            dico.client.support.modules.mail.text=Mail
            dico.client.support.modules.ticketing.button=Button
            dico.client.support.modules.ticketing.text=Ticketing
            dico.client.support.title=Support
            dico.client.waitingSlides.slide1.bottom.subtitle=Slide 1
            dico.client.waitingSlides.slide1.bottom.title=Slide 1
            dico.client.waitingSlides.slide1.text=Slide 1
            dico.client.waitingSlides.slide1.title=Slide 1
            dico.client.waitingSlides.slide2.bottom.subtitle=Slide 2
            dico.client.waitingSlides.slide2.bottom.title=Slide 2
            dico.client.waitingSlides.slide2.text=Slide 2
            dico.client.waitingSlides.slide2.title=Slide 2
            dico.client.waitingSlides.slide3.bottom.subtitle=Slide 3
            dico.client.waitingSlides.slide3.bottom.title=Slide 3
            dico.client.waitingSlides.slide3.text=Slide 3
            dico.client.waitingSlides.slide3.title=Slide 3
            dico.clientFavoriteDrivers.placeholder=Client favorite drivers
            dico.common.camera_unavailable=Camera unavailable
            dico.common.currentLocation=Current location
            dico.common.errors.backgroundPosition=Background position
            dico.common.errors.googlePlayServicesIssue=Google play services issue
            dico.common.errors.networkLost.text=Network lost
            dico.common.errors.networkLost.title=Network lost
            dico.common.errors.requestTimeout=Request timeout
            dico.common.favorite=Favorite
            dico.common.legacyLocation=Legacy location
            dico.common.lists.carBrands=Car brands
            dico.common.lists.feedbackTags=Feedback tags
            dico.common.lists.gender.female=Female
            dico.common.lists.gender.male=Male
            dico.common.lists.gender.unknown=Unknown
            dico.common.lists.rating.stars=Stars
            dico.common.lists.runRequestCriteria.cpam.label=Cpam
            dico.common.lists.runRequestCriteria.delivery.label=Delivery
            dico.common.lists.runRequestCriteria.ecologic.label=Ecologic
            dico.common.lists.runRequestCriteria.favoriteDrivers.label=Favorite drivers
            dico.common.lists.runRequestCriteria.goodRate.label=Good rate
            dico.common.lists.runRequestCriteria.payment.label=Payment
            dico.common.lists.runRequestCriteria.pets.label=Pets
            dico.common.lists.runRequestCriteria.phoneCharger.label=Phone charger
            dico.common.lists.runRequestCriteria.pmr.label=Pmr
            dico.common.lists.runRequestCriteria.stripePayment.label=Stripe payment
            dico.common.lists.runRequestCriteria.unknown.label=Unknown
            dico.common.lists.runRequestCriteria.water.label=Water
            dico.common.lists.runRequestCriteria.wifi.label=Wifi
            dico.common.lists.trunkVolumes=Trunk volumes
            dico.common.lists.vehicleColors=Vehicle colors
            dico.common.lists.vehicleTypes.bigTaxi.description=Big taxi
            dico.common.lists.vehicleTypes.bigTaxi.label=Big taxi
            dico.common.lists.vehicleTypes.break.description=Break
            dico.common.lists.vehicleTypes.break.label=Break
            dico.common.lists.vehicleTypes.classic.description=Classic
            dico.common.lists.vehicleTypes.classic.label=Classic
            dico.common.lists.vehicleTypes.delivery.description=Delivery
            dico.common.lists.vehicleTypes.delivery.label=Delivery
            dico.common.lists.vehicleTypes.premium.description=Premium
            dico.common.lists.vehicleTypes.premium.label=Premium
            dico.common.lists.vehicleTypes.smallTaxi.description=Small taxi
            dico.common.lists.vehicleTypes.smallTaxi.label=Small taxi
            dico.common.lists.vehicleTypes.t.label=T
            dico.common.lists.vehicleTypes.van.description=Van
            dico.common.lists.vehicleTypes.van.label=Van
            dico.common.locationAsk=We need your location to find taxis near you
            dico.common.missingInternet=Missing internet
            dico.common.missingRating=Missing rating
            dico.common.navigation.cancel=Cancel
            dico.common.navigation.continue=Continue
            dico.common.navigation.finish=Finish
            dico.common.navigation.help=Help
            dico.common.navigation.label=Navigation
            dico.common.navigation.next=Next
            dico.common.navigation.no=No
            dico.common.navigation.ok=OK
            dico.common.navigation.oops=Oops
            dico.common.navigation.prev=Prev
            dico.common.navigation.retry=Retry
            dico.common.navigation.save=Save
            dico.common.navigation.skip=Skip
            dico.common.navigation.validate=Validate
            dico.common.navigation.yes=Yes
            dico.common.no=No
            dico.common.parameters.matchPassword=Match password
            dico.common.parameters.missingParameter=Missing parameter
            dico.common.parameters.modify=Modify
            dico.common.parameters.newPassword=New password
            dico.common.parameters.oldPassword=Old password
            dico.common.popinRequiredGeolocation=Popin required geolocation
            dico.common.popupAppRatingPlayStore.actions.no=No
            dico.common.popupAppRatingPlayStore.actions.yes=Yes
            dico.common.popupAppRatingPlayStore.description=Popup app rating play store
            dico.common.yes=Yes
            dico.driver.aroundMe.minRefreshIntervalError=Min refresh interval error
            dico.driver.clientRating.failedSubtitle=Failed subtitle
            dico.driver.clientRating.feedback_text=Feedback text
            dico.driver.clientRating.feedbacks.actions.no=No
            dico.driver.clientRating.feedbacks.actions.yes=Yes
            dico.driver.clientRating.feedbacks.description=Feedbacks
            dico.driver.clientRating.label=Client rating
            dico.driver.clientRating.submit_feedback_no=Submit feedback no
            dico.driver.clientRating.submit_feedback_yes=Submit feedback yes
            dico.driver.clientRating.subtitle=Client rating
            dico.driver.clientRating.successSubtitle=Success subtitle
            dico.driver.clientRating.text=Client rating
            dico.driver.clientRating.title=Client rating
            dico.driver.errors.amountTooHigh=Amount too high
            dico.driver.errors.emptyClientCode=Empty client code
            dico.driver.errors.invalidClientCode=Invalid client code
            dico.driver.errors.paymentByCardNotSupported=Payment by card not supported
            dico.driver.help.url=Url
            dico.driver.legal.url=Url
            dico.driver.menu.aroundMe=Around me
            dico.driver.menu.becomeClient=Become client
            dico.driver.menu.becomeClientPopup.actions.no=No
            dico.driver.menu.becomeClientPopup.actions.yes=Yes
            dico.driver.menu.becomeClientPopup.subtitle=Become client popup
            dico.driver.menu.becomeClientPopup.title=Become client popup
            dico.driver.menu.comingRun=Coming run
            dico.driver.menu.help=Help
            dico.driver.menu.history=My runs
            dico.driver.menu.home=Waiting for runs
            dico.driver.menu.notifications=Notifications
            dico.driver.menu.pricing=Pricing
            dico.driver.menu.rating=My rating
            dico.driver.menu.sponsorship=Sponsorship
            dico.driver.menu.subscriptions=Subscription
            dico.driver.menu.support=Support
            dico.driver.menu.legal=Legal
            dico.driver.notifications.empty=Empty
            dico.driver.notifications.title=Notifications
            dico.driver.ongoingRun.clientWaiting=Client waiting
            dico.driver.ongoingRun.dropoff=Dropoff
            dico.driver.ongoingRun.estimatedPrice=Estimated price
            dico.driver.ongoingRun.estimatedTime=Estimated time
            dico.driver.ongoingRun.fromAddressTitle=From address title
            dico.driver.ongoingRun.pickup=Pickup
            dico.driver.ongoingRun.popinCancel.actions.no=No
            dico.driver.ongoingRun.popinCancel.actions.yes=Yes
            dico.driver.ongoingRun.popinCancel.label=Popin cancel
            dico.driver.ongoingRun.popinCancel.subtitle=Popin cancel
            dico.driver.ongoingRun.popinCancel.title=Popin cancel
            dico.driver.ongoingRun.popinCancel2.actions.no=No
            dico.driver.ongoingRun.popinCancel2.actions.yes=Yes
            dico.driver.ongoingRun.popinCancel2.label=Popin cancel 2
            dico.driver.ongoingRun.popinCancel2.subtitle=Popin cancel 2
            dico.driver.ongoingRun.popinCancel2.title=Popin cancel 2
            dico.driver.ongoingRun.popinPickupConfirmation.far.actions.no=No
            dico.driver.ongoingRun.popinPickupConfirmation.far.actions.yes=Yes
            dico.driver.ongoingRun.popinPickupConfirmation.far.subtitle=Far
            dico.driver.ongoingRun.popinPickupConfirmation.far.title=Far
            dico.driver.ongoingRun.popinPickupConfirmation.nearby.actions.no=No
            dico.driver.ongoingRun.popinPickupConfirmation.nearby.actions.yes=Yes
            dico.driver.ongoingRun.popinPickupConfirmation.nearby.subtitle=Nearby
            dico.driver.ongoingRun.popinPickupConfirmation.nearby.title=Nearby
            dico.driver.ongoingRun.toAddressTitle=To address title
            dico.driver.ongoingRun.tooltip.addressDetail.text=Address detail
            dico.driver.ongoingRun.tooltip.addressDetail.title=Address detail
            dico.driver.parameters.billingAddressCity=Billing address city
            dico.driver.parameters.billingAddressCountry=Billing address country
            dico.driver.parameters.billingAddressLine1=Billing address line 1
            dico.driver.parameters.billingAddressLine2=Billing address line 2
            dico.driver.parameters.billingAddressState=Billing address state
            dico.driver.parameters.billingAddressZipCode=Billing address zip code
            dico.driver.parameters.company=Company
            dico.driver.parameters.driverLicense=Driver license
            dico.driver.parameters.driverLicenseDate=Driver license date
            dico.driver.parameters.driverLicenseMediasUpdate=Driver license medias update
            dico.driver.parameters.driverLicenseNumber=Driver license number
            dico.driver.parameters.logout=Logout
            dico.driver.parameters.password=Password
            dico.driver.parameters.permission=Permission
            dico.driver.parameters.taxiLicense=Taxi license
            dico.driver.parameters.taxiLicenseExpireAt=Taxi license expire at
            dico.driver.parameters.taxiLicenseMediasUpdate=Taxi license medias update
            dico.driver.parameters.taxiLicenseNumber=Taxi license number
            dico.driver.parameters.taxiNumber=Taxi number
            dico.driver.parameters.title=Parameters
            dico.driver.parameters.vatNumber=Vat number
            dico.driver.parameters.vehicle=Vehicle
            dico.driver.parameters.vehicleAvailableServices=Vehicle available services
            dico.driver.parameters.vehicleBrand=Vehicle brand
            dico.driver.parameters.vehicleColor=Vehicle color
            dico.driver.parameters.vehicleLicencePlate=Vehicle licence plate
            dico.driver.parameters.vehicleSeatNumber=Vehicle seat number
            dico.driver.parameters.vehicleTrunkVolume=Vehicle trunk volume
            dico.driver.parameters.vehicleType=Vehicle type
            dico.driver.parameters.vehicleUpdate=Vehicle update
            dico.driver.parameters.vehicleWifi=Vehicle wifi
            dico.driver.payment.driverDropoff.buttonNext=Button next
            dico.driver.payment.driverDropoff.subtitle=Driver dropoff
            dico.driver.payment.driverDropoff.title=Driver dropoff
            dico.driver.payment.driverStartPayment.error=Error
            dico.driver.payment.driverStartPayment.popupConfirm.actions.no=No
            dico.driver.payment.driverStartPayment.popupConfirm.actions.yes=Yes
            dico.driver.payment.driverStartPayment.popupConfirm.subtitle=Popup confirm
            dico.driver.payment.driverStartPayment.popupConfirm.title=Popup confirm
            dico.driver.payment.driverStartPayment.title=Driver start payment
            dico.driver.payment.paymentPending.buttonNext=Button next
            dico.driver.payment.paymentPending.buttonTryAgain=Button try again
            dico.driver.payment.paymentPending.help.subtitle=Help
            dico.driver.payment.paymentPending.help.title=Help
            dico.driver.payment.paymentPending.info=Payment pending
            dico.driver.payment.paymentPending.paymentMode.cash=Cash
            dico.driver.payment.paymentPending.paymentMode.stripe=Stripe
            dico.driver.payment.paymentPending.subtitle=Payment pending
            dico.driver.payment.paymentPending.title=Payment pending
            dico.driver.payment.paymentPending.type=Type
            dico.driver.payment.receipt.buttonNext=Button next
            dico.driver.payment.receipt.subtitle=Receipt
            dico.driver.payment.validatePayment.buttonAccount=Button account
            dico.driver.payment.validatePayment.buttonConflict=Button conflict
            dico.driver.payment.validatePayment.buttonNext=Button next
            dico.driver.payment.validatePayment.title=Validate payment
            dico.driver.payment.validatePayment.total=Total
            dico.driver.pricing.label=Pricing
            dico.driver.pricing.legal=Legal
            dico.driver.pricing.pricingDayHourlyRate.description=Pricing day hourly rate
            dico.driver.pricing.pricingDayHourlyRate.label=Pricing day hourly rate
            dico.driver.pricing.pricingDayKmRate.description=Pricing day km rate
            dico.driver.pricing.pricingDayKmRate.label=Pricing day km rate
            dico.driver.pricing.pricingNightHourlyRate.description=Pricing night hourly rate
            dico.driver.pricing.pricingNightHourlyRate.label=Pricing night hourly rate
            dico.driver.pricing.pricingNightKmRate.description=Pricing night km rate
            dico.driver.pricing.pricingNightKmRate.label=Pricing night km rate
            dico.driver.pricing.pricingRoundtripDayKmRate.description=Pricing roundtrip day km rate
            dico.driver.pricing.pricingRoundtripDayKmRate.label=Pricing roundtrip day km rate
            dico.driver.pricing.pricingRoundtripNightKmRate.description=Pricing roundtrip night km rate
            dico.driver.pricing.pricingRoundtripNightKmRate.label=Pricing roundtrip night km rate
            dico.driver.pricing.pricingTakeOn.label=Pricing take on
            dico.driver.pricing.register_driver_pricing_area_input=Register driver pricing area input
            dico.driver.pricing.submit=Submit
            dico.driver.pricing.title=Pricing
            dico.driver.rating.text=Rating
            dico.driver.runRequest.feedbacks.cancellation.commentPlaceholder=Comment placeholder
            dico.driver.runRequest.feedbacks.cancellation.errors.commentRequirements=Comment requirements
            dico.driver.runRequest.feedbacks.cancellation.submit=Submit
            dico.driver.runRequest.feedbacks.cancellation.subtitle=Cancellation
            dico.driver.runRequest.feedbacks.cancellation.title=Cancellation
            dico.driver.runRequest.feedbacks.rating.commentPlaceholder=Comment placeholder
            dico.driver.runRequest.feedbacks.rating.errors.commentRequirements=Please write a comment of more than 32 characters
            dico.driver.runRequest.feedbacks.rating.submit=Submit
            dico.driver.runRequest.feedbacks.rating.subtitle=Rating
            dico.driver.runRequest.feedbacks.rating.title=Rating
            dico.driver.runRequest.feedbacks.userCancellation.commentPlaceholder=Comment placeholder
            dico.driver.runRequest.feedbacks.userCancellation.errors.commentRequirements=Comment requirements
            dico.driver.runRequest.feedbacks.userCancellation.submit=Submit
            dico.driver.runRequest.feedbacks.userCancellation.subtitle=User cancellation
            dico.driver.runRequest.feedbacks.userCancellation.title=User cancellation
            dico.driver.runRequest.info=Run request
            dico.driver.runRequest.instant.label=Instant
            dico.driver.runRequest.instant.title=Instant
            dico.driver.runRequest.popupFeedback.actions.no=No
            dico.driver.runRequest.popupFeedback.actions.yes=Yes
            dico.driver.runRequest.popupFeedback.subtitle=Popup feedback
            dico.driver.runRequest.statusUpdateNotifications.clientCancelledAfterScheduled=Client cancelled after scheduled
            dico.driver.runRequestList.changeRate=Change rate
            dico.driver.runRequestList.date.day=Day
            dico.driver.runRequestList.date.week=Week
            dico.driver.runRequestList.date.year=Year
            dico.driver.runRequestList.labels.rating=Rating
            dico.driver.runRequestList.leaveFeedback=Leave feedback
            dico.driver.runRequestList.share=Share
            dico.driver.runRequestList.total=Total
            dico.driver.runRequestList.types.clientPro=Client pro
            dico.driver.sponsorship.copy=Copy
            dico.driver.sponsorship.send=Send
            dico.driver.sponsorship.success=Success
            dico.driver.sponsorship.text1=Text 1
            dico.driver.sponsorship.text2=Text 2
            dico.driver.support.modules.assistance.button=Button
            dico.driver.support.modules.assistance.text=Assistance
            dico.driver.support.modules.knowledgeBase.button=Button
            dico.driver.support.modules.knowledgeBase.text=Knowledge base
            dico.driver.support.modules.liveChat.button=Button
            dico.driver.support.modules.liveChat.text=Live chat
            dico.driver.support.modules.mail.button=Button
            dico.driver.support.modules.mail.text=Mail
            dico.driver.support.modules.ticketing.button=Button
            dico.driver.support.modules.ticketing.text=Ticketing
            dico.driver.waiting.accept=New run request
            dico.driver.waiting.available=You are available
            dico.driver.waiting.unavailable=You are not available
            dico.driver.waitingSlides.slide1.bottom.subtitle=Slide 1
            dico.driver.waitingSlides.slide1.bottom.title=Slide 1
            dico.driver.waitingSlides.slide1.text=Slide 1
            dico.driver.waitingSlides.slide1.title=Slide 1
            dico.driver.waitingSlides.slide2.bottom.subtitle=Slide 2
            dico.driver.waitingSlides.slide2.bottom.title=Slide 2
            dico.driver.waitingSlides.slide2.text=Slide 2
            dico.driver.waitingSlides.slide2.title=Slide 2
            dico.driver.waitingSlides.slide3.bottom.subtitle=Slide 3
            dico.driver.waitingSlides.slide3.bottom.title=Slide 3
            dico.driver.waitingSlides.slide3.text=Slide 3
            dico.driver.waitingSlides.slide3.title=Slide 3
            dico.history.completed=Completed
            dico.history.delayed=Delayed
            dico.history.emptyCompleted=Empty completed
            dico.history.emptyDelayed=Empty delayed
            dico.history.title=History
            dico.newTutorial.follow.description=Follow
            dico.newTutorial.follow.title=Follow
            dico.newTutorial.order.description=Order
            dico.newTutorial.order.title=Order
            dico.newTutorial.pay.description=Pay
            dico.newTutorial.pay.title=Pay
            dico.newTutorial.rate.description=Rate
            dico.newTutorial.rate.title=Rate
            dico.newTutorial.welcome.description=Welcome
            dico.newTutorial.welcome.title=Welcome
            dico.newTutorial.x.description=X
            dico.newTutorial.x.title=X
            dico.notifications.driverBackgroundPosition.body=Your position is shared while you are available
            dico.notifications.driverBackgroundPosition.title=Roby driver
            dico.packages.airportCdg=Airport cdg
            dico.packages.airportOrly=Airport orly
            dico.packages.categories.airports=Airports
            dico.packages.categories.trainStations=Train stations
            dico.packages.categories.trip=Trip
            dico.packages.categories.unknown=Unknown
            dico.packages.cityTrip=City trip
            dico.packages.gareDeLyon=Gare de lyon
            dico.packages.gareDuNord=Gare du nord
            dico.payment.paymentMethod.add=Add
            dico.payment.paymentMethod.addTitle=Add title
            dico.payment.paymentMethod.deleteConfirmation=Delete confirmation
            dico.payment.paymentMethod.form.errors.addCreditCardFailed=Add credit card failed
            dico.payment.paymentMethod.form.errors.deleteCreditCardFailed=Delete credit card failed
            dico.payment.paymentMethod.form.fields.cardNumber.errors.missingParameter=Card number is missing
            dico.payment.paymentMethod.form.fields.cardNumber_e.label=Card number e
            dico.payment.paymentMethod.form.fields.cvv.errors.missingParameter=Cvv is missing
            dico.payment.paymentMethod.form.fields.cvv_e.label=Cvv e
            dico.payment.paymentMethod.form.fields.expirationDate.errors.missingParameter=Expiration date is missing
            dico.payment.paymentMethod.form.fields.expirationDate_e.label=Expiration date e
            dico.payment.paymentMethod.form.fields.label=Payment method
            dico.payment.paymentMethod.form.historyTitle=History title
            dico.payment.paymentMethod.form.success.cardAdded=Card added
            dico.payment.paymentMethod.form.title=Payment method
            dico.payment.paymentMethod.formTitle=Form title
            dico.payment.paymentMethod.history_button_title=History button title
            dico.payment.paymentMethod.history_title=History title
            dico.payment.paymentMethod.label=Payment method
            dico.payment.paymentMethod.listTitle=List title
            dico.payment.paymentMethod.paymentHistory=Payment history
            dico.payment.paymentMethod.updateTitle=Update title
            dico.payment.paymentMethod.useTitle=Use title
            dico.payment.paymentMethod.validate_button=Validate button
            dico.payment.subscription.cancelCta=Cancel cta
            dico.payment.subscription.errors.missingParameter=Subscription is missing
            dico.payment.subscription.free.label=Free
            dico.payment.subscription.free.title=Free
            dico.payment.subscription.infos=Subscription
            dico.payment.subscription.label=Subscription
            dico.payment.subscription.plans.premiumMonthly.label=Premium monthly
            dico.payment.subscription.plans.premiumYearly.label=Premium yearly
            dico.payment.subscription.premium=Premium
            dico.payment.subscription.submit=Submit
            dico.payment.subscription.subscription_friendship=Subscription friendship
            dico.payment.subscription.subscription_friendship_button=Subscription friendship button
            dico.payment.subscription.subscription_friendship_subtitle=Subscription friendship subtitle
            dico.payment.subscription.terms.errors.missingParameter=Terms is missing
            dico.payment.subscription.terms.label=Terms
            dico.payment.subscription.tips=Tips
            dico.payment.subscription.title=Subscription
            dico.phoneValidation.registration.step1.chooseMode=Choose mode
            dico.phoneValidation.registration.step1.otherOptions=Other options
            dico.phoneValidation.registration.step1.phoneNumber.errors.invalidValue=Phone number is not valid
            dico.phoneValidation.registration.step1.phoneNumber.label=Phone number
            dico.phoneValidation.registration.step1.popin.subtitle=We will send a code to %@
            dico.phoneValidation.registration.step1.popin.subtitleSms=We will send a code by SMS to %@
            dico.phoneValidation.registration.step1.popin.subtitleVoice=We will call %@ with a code
            dico.phoneValidation.registration.step1.popin.subtitleWhatsApp=We will send a code by WhatsApp to %@
            dico.phoneValidation.registration.step1.popin.title=Registration
            dico.phoneValidation.registration.step1.skipCta=Skip cta
            dico.phoneValidation.registration.step1.terms.errors.missingParameter=Terms is missing
            dico.phoneValidation.registration.step1.title=Registration
            dico.phoneValidation.registration.step1.useMessenger=Use messenger
            dico.phoneValidation.registration.step1.useSMS=Use sms
            dico.phoneValidation.registration.step1.useVoice=Use voice
            dico.phoneValidation.registration.step1.useWeChat=Use we chat
            dico.phoneValidation.registration.step1.useWhatsApp=Use whats app
            dico.phoneValidation.registration.step2.chooseMode=Choose mode
            dico.phoneValidation.registration.step2.cta=Cta
            dico.phoneValidation.registration.step2.otherOptions=Other options
            dico.phoneValidation.registration.step2.submit=Submit
            dico.phoneValidation.registration.step2.title=Registration
            dico.phoneValidation.registration.step2.waitingTime=New code available in ${time}
            dico.phoneValidation.update.step1.title=Update
            dico.phoneValidation.update.step2.code.errors.invalidValue=Code is not valid
            dico.sponsor.title=Sponsor
            """;
}
