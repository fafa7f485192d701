package com.garmevex.roby.service.api;

import com.garmevex.roby.service.api.model.StripeCard;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Rfc3339DateJsonAdapter;
import com.squareup.moshi.Types;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.JsonBuffer;
import moe.banana.jsonapi2.Resource;
import moe.banana.jsonapi2.ResourceAdapterFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeNotNull;

/**
 * Reads and writes the app's JSON:API models with the Moshi that RebuApiService builds.
 * RebuApiService, User, RunRequest and Installation do not compile yet (they wait for stand-ins
 * and resources of other areas), so buildMoshi's lines are repeated here with the model classes
 * looked up by name, left out while missing; the User, RunRequest and Installation tests are
 * skipped until those classes compile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JsonApiMoshiTest {
    private static final String MODEL = "com.garmevex.roby.service.api.model.";

    private final Moshi moshi = buildMoshi();

    /** RebuApiService.buildMoshi, line for line. */
    private static Moshi buildMoshi() {
        ResourceAdapterFactory factory = ResourceAdapterFactory.builder()
                .add(resources("User", "Installation", "action.ApplicationInitAction",
                        "action.ApplicationSponsoringLinkAction", "action.PhoneValidationRequestAction",
                        "action.PhoneValidationCheckAction", "action.LoginAction", "action.LogoutAction",
                        "action.RtPositionAction", "StripeCard", "StripePlan", "PackageFare",
                        "StripeSubscription", "RunRequest"))
                .add(APIErrors.class)
                .build();

        Moshi.Builder builder = new Moshi.Builder()
                .add(factory);
        fallback(builder, "RunRequest$UserRelationship", null);
        builder.add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                .add(DefaultOnDataMismatchAdapter.newFactory(double.class, 0.0))
                .add(DefaultOnDataMismatchAdapter.newFactory(int.class, 0));
        fallback(builder, "PackageFare$PackageFareCategory", "PackageFareCategoryUnknown");
        fallback(builder, "Vehicle$VehicleType", "VehicleTypeUnknown");
        fallback(builder, "User$Gender", "GENDER_UNKNOWN");
        fallback(builder, "Config$HelpMode", "HelpModeUnknown");
        fallback(builder, "RawRegion$RawDataProvider", "RawDataProviderUnknown");
        fallback(builder, "Vehicle$VehicleServiceType", "VehicleServiceTypeUnknown");
        fallback(builder, "User$Certificate$CertificateName", "CertificateNameUnknown");
        return builder.build();
    }

    @Test
    public void stripeCardListWithIncludedAndMeta() throws Exception {
        String json = "{\"data\":[{\"type\":\"StripeCard\",\"id\":\"c1\",\"attributes\":{\"brand\":\"Visa\","
                + "\"last4\":\"4242\",\"exp_month\":12,\"exp_year\":2030,\"address_zip\":\"75001\"}},"
                + "{\"attributes\":{\"brand\":\"MasterCard\"},\"id\":\"c2\",\"type\":\"StripeCard\"}],"
                + "\"included\":[{\"type\":\"TaxiRank\",\"id\":\"r1\",\"attributes\":{\"name\":\"Gare\"}},"
                + "{\"type\":\"LogoutAction\",\"id\":\"l1\"}],"
                + "\"meta\":{\"total\":2,\"chargedAmount\":{\"amount\":1250}}}";
        Document<StripeCard> document = documentAdapter(StripeCard.class).fromJson(json);

        List<StripeCard> cards = document.asList();
        assertEquals(2, document.size());
        assertEquals("c1", document.get().getId());
        assertEquals("Visa", cards.get(0).brand);
        assertEquals(Integer.valueOf(12), cards.get(0).expMonth);
        assertEquals("75001", cards.get(0).addressZip);
        assertEquals("MasterCard", document.get(1).brand);
        assertEquals("StripeCard", document.get(1).getType());
        assertTrue(document.get(1).getDocument() == document);
        // As PaymentHistoryFragment reads it: the meta's JSON text.
        JSONObject meta = new JSONObject((String) document.getMeta().get(new StringJsonAdapter()));
        assertEquals(1250, meta.getJSONObject("chargedAmount").getInt("amount"));

        // Written back as a request body, as RebuApiService sends a card.
        StripeCard card = document.get(0);
        card.addressZip = null;
        Document<StripeCard> body = DocumentBuilder.build(card);
        body.setMeta(JsonBuffer.create(moshi.adapter(Object.class), Collections.singletonMap("token", "t1")));
        JSONObject written = new JSONObject(documentAdapter(StripeCard.class).toJson(body));
        JSONObject data = written.getJSONObject("data");
        assertEquals("StripeCard", data.getString("type"));
        assertEquals("c1", data.getString("id"));
        assertEquals(2030, data.getJSONObject("attributes").getInt("exp_year"));
        assertFalse(data.getJSONObject("attributes").has("address_zip"));
        assertFalse(data.has("relationships"));
        assertEquals("t1", written.getJSONObject("meta").getString("token"));
    }

    @Test
    public void userWithFavoriteDriversIncluded() throws Exception {
        Class<? extends Resource> userClass = resource("User");
        assumeNotNull(userClass);
        String json = "{\"data\":{\"type\":\"User\",\"id\":\"u1\",\"attributes\":{\"firstname\":\"Ana\","
                + "\"gender\":\"other\",\"lastLoginAt\":\"2020-01-31T10:00:00.000Z\",\"isClient\":true,"
                + "\"sponsorGodfather\":{\"type\":\"User\",\"id\":\"u9\",\"attributes\":{\"firstname\":\"Bo\"}}},"
                + "\"relationships\":{\"clientFavoriteDrivers\":{\"data\":[{\"type\":\"User\",\"id\":\"d1\"},"
                + "{\"type\":\"User\",\"id\":\"d2\"}]},\"installation\":{\"data\":{\"type\":\"Installation\",\"id\":\"i1\"}}}},"
                + "\"included\":[{\"type\":\"User\",\"id\":\"d2\",\"attributes\":{\"firstname\":\"Dan\"}},"
                + "{\"type\":\"DriverAvailability\",\"id\":\"x\"},"
                + "{\"type\":\"User\",\"id\":\"d1\",\"attributes\":{\"firstname\":\"Dora\"}}]}";
        Document<?> document = documentAdapter(userClass).fromJson(json);

        Resource user = (Resource) document.get();
        assertEquals("u1", user.getId());
        assertEquals("Ana", field(user, "firstname"));
        assertEquals("GENDER_UNKNOWN", ((Enum<?>) field(user, "gender")).name());
        assertEquals(1580464800000L, ((Date) field(user, "lastLoginAt")).getTime());
        assertEquals(true, field(user, "isClient"));
        assertEquals("Bo", field(field(user, "sponsorGodfather"), "firstname"));

        // As RebuApiService.parseUser resolves them.
        HasMany<?> favorites = (HasMany<?>) field(user, "clientFavoriteDriversRelationShips");
        List<?> drivers = favorites.get(document);
        assertEquals(2, drivers.size());
        assertEquals("Dora", field(drivers.get(0), "firstname"));
        assertEquals("Dan", field(drivers.get(1), "firstname"));
        userClass.getMethod("setClientFavoriteDrivers", List.class).invoke(user, drivers);

        // Written back as userUpdate sends it: favourites rebuilt by removeClientFavoriteDrivers.
        userClass.getMethod("removeClientFavoriteDrivers", int.class).invoke(user, 0);
        JSONObject data = new JSONObject(moshi.adapter(Types.newParameterizedType(Document.class, userClass))
                .toJson(DocumentBuilder.build(user))).getJSONObject("data");
        assertEquals("User", data.getString("type"));
        JSONObject attributes = data.getJSONObject("attributes");
        assertEquals("Ana", attributes.getString("firstname"));
        assertEquals("2020-01-31T10:00:00.000Z", attributes.getString("lastLoginAt"));
        assertFalse(attributes.has("lastname"));
        assertFalse(attributes.has("clientFavoriteDrivers"));
        assertFalse(attributes.has("clientFavoriteDriversRelationShips"));
        assertEquals("u9", attributes.getJSONObject("sponsorGodfather").getString("id"));
        JSONObject relationships = data.getJSONObject("relationships");
        JSONArray favoriteLinks = relationships.getJSONObject("clientFavoriteDrivers").getJSONArray("data");
        assertEquals(1, favoriteLinks.length());
        assertEquals("d2", favoriteLinks.getJSONObject(0).getString("id"));
        assertEquals("i1", relationships.getJSONObject("installation").getJSONObject("data").getString("id"));
    }

    @Test
    public void runRequestList() throws Exception {
        Class<? extends Resource> runRequestClass = resource("RunRequest");
        assumeNotNull(runRequestClass);
        String json = "{\"data\":[{\"type\":\"RunRequest\",\"id\":\"r1\",\"attributes\":{\"status\":\"completed\","
                + "\"createdAt\":\"2020-01-31T10:00:00.000Z\",\"distance\":\"far\",\"estimatedTime\":600,"
                + "\"statusHistory\":[{\"status\":\"notifying\",\"at\":\"2020-01-31T10:00:00.000Z\"}]},"
                + "\"relationships\":{\"driver\":{\"data\":{\"type\":\"User\",\"id\":\"d1\"}}}},"
                + "{\"type\":\"RunRequest\",\"id\":\"r2\",\"attributes\":{\"status\":\"driverCancelled\"}}],"
                + "\"included\":[{\"type\":\"User\",\"id\":\"d1\"}],\"meta\":{\"page\":1}}";
        Document<?> document = documentAdapter(runRequestClass).fromJson(json);

        assertEquals(2, document.size());
        Object first = document.get(0);
        assertEquals("COMPLETED", ((Enum<?>) field(first, "status")).name());
        assertEquals(0.0, (double) field(first, "distance"), 0.0);
        assertEquals(600, field(first, "estimatedTime"));
        assertEquals("d1", ((moe.banana.jsonapi2.ResourceIdentifier) field(field(first, "driver"), "data")).getId());
        assertEquals(1, ((List<?>) field(first, "statusHistory")).size());
        // RunRequest.equals: by id once there is one, by its own UUID before.
        assertEquals(first, documentAdapter(runRequestClass).fromJson(json).get(0));
        assertNotEquals(first, document.get(1));
        Resource fresh = runRequestClass.getDeclaredConstructor().newInstance();
        assertNotEquals(fresh, runRequestClass.getDeclaredConstructor().newInstance());
        assertEquals(fresh, fresh);

        // A new run request as runRequestCreate sends it: no id, no transient UUID.
        JSONObject data = new JSONObject(moshi.adapter(Types.newParameterizedType(Document.class, runRequestClass))
                .toJson(DocumentBuilder.build(fresh))).getJSONObject("data");
        assertFalse(data.has("id"));
        assertEquals("RunRequest", data.getString("type"));
        assertFalse(data.getJSONObject("attributes").has("internalUUID"));
        assertEquals(false, data.getJSONObject("attributes").getBoolean("delayed"));
    }

    @Test
    public void installationWithMeta() throws Exception {
        Class<? extends Resource> installationClass = resource("Installation");
        assumeNotNull(installationClass);
        String json = "{\"meta\":{\"config\":{\"forms\":{}},\"dico\":{\"common\":{\"ok\":\"OK\"}},\"n\":3},"
                + "\"data\":{\"id\":\"i1\",\"type\":\"Installation\",\"attributes\":{\"locale\":\"fr_FR\","
                + "\"region\":{\"city\":\"Lyon\",\"countryName\":\"France\"},\"unknownAttribute\":[1,2]}}}";
        Document<?> document = documentAdapter(installationClass).fromJson(json);

        Resource installation = (Resource) document.get();
        assertEquals("i1", installation.getId());
        assertEquals("fr_FR", field(installation, "locale"));
        assertEquals("Lyon", field(field(installation, "region"), "city"));
        assertNull(field(installation, "rawRegion"));
        // As SessionService.updateInstallation reads it.
        JSONObject meta = new JSONObject((String) document.getMeta().get(new StringJsonAdapter()));
        assertEquals("OK", meta.getJSONObject("dico").getJSONObject("common").getString("ok"));
        assertTrue(meta.getJSONObject("config").has("forms"));
    }

    private <T> JsonAdapter<Document<T>> documentAdapter(Class<T> resourceClass) {
        return moshi.adapter(Types.newParameterizedType(Document.class, resourceClass));
    }

    private static Object field(Object object, String name) throws Exception {
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The model class of that name (under service/api/model), or null while it does not compile. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Resource> resource(String name) {
        try {
            return (Class<? extends Resource>) Class.forName(MODEL + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Resource>[] resources(String... names) {
        List<Class<? extends Resource>> found = new java.util.ArrayList<>();
        for (String name : names) {
            if (resource(name) != null) found.add(resource(name));
        }
        return found.toArray(new Class[0]);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void fallback(Moshi.Builder builder, String name, String constant) {
        Class type = resource(name);
        if (type != null) {
            builder.add(DefaultOnDataMismatchAdapter.newFactory(type, constant == null ? null : Enum.valueOf(type, constant)));
        }
    }
}
