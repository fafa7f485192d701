/*
 * Parses hand-written JSON:API documents through the app's shared Moshi into the User, RunRequest
 * and Installation models, reads their private fields by reflection, and writes models back to
 * check the JSON the app would send. Each test builds a Document adapter for one resource class,
 * decodes a string and asserts on the decoded values. The User and RunRequest tests then wrap a
 * resource with DocumentBuilder, serialize it and inspect the output with org.json. Relationships
 * are resolved against the decoded Document, so that Document must be kept while related resources
 * are read.
 */
package com.garmevex.roby.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garmevex.roby.service.Services;
import com.garmevex.roby.service.api.model.Installation;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.User;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import moe.banana.jsonapi2.Document;
import moe.banana.jsonapi2.HasMany;
import moe.banana.jsonapi2.Resource;

/**
 * Reads and writes the app's JSON:API models with the Moshi that RebuApiService builds.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonApiMoshiTest {
    /**
     * Taken from the API service, so the date, enum and resource mappings checked below are the
     * ones that service registered; every adapter here is built from it.
     */
    private final Moshi moshi = Services.api().getMoshi();

    @Test
    @SuppressWarnings("unchecked")
    public void userWithFavoriteDriversIncluded() throws Exception {
        // The included array lists d2 before d1 and holds a DriverAvailability resource with no
        // attributes. The gender value other is not one of the app's names.
        String json = "{\"data\":{\"type\":\"User\",\"id\":\"u1\",\"attributes\":{\"firstname\":\"Ana\","
                + "\"gender\":\"other\",\"lastLoginAt\":\"2020-01-31T10:00:00.000Z\",\"isClient\":true,"
                + "\"sponsorGodfather\":{\"type\":\"User\",\"id\":\"u9\",\"attributes\":{\"firstname\":\"Bo\"}}},"
                + "\"relationships\":{\"clientFavoriteDrivers\":{\"data\":[{\"type\":\"User\",\"id\":\"d1\"},"
                + "{\"type\":\"User\",\"id\":\"d2\"}]},\"installation\":{\"data\":{\"type\":\"Installation\",\"id\":\"i1\"}}}},"
                + "\"included\":[{\"type\":\"User\",\"id\":\"d2\",\"attributes\":{\"firstname\":\"Dan\"}},"
                + "{\"type\":\"DriverAvailability\",\"id\":\"x\"},"
                + "{\"type\":\"User\",\"id\":\"d1\",\"attributes\":{\"firstname\":\"Dora\"}}]}";
        // The Document keeps the included resources and is needed again to resolve the favourites.
        Document<?> document = documentAdapter(User.class).fromJson(json);

        User user = (User) document.get();
        assertEquals("u1", user.getId());
        assertEquals("Ana", field(user, "firstname"));
        // An unrecognised gender string falls back to GENDER_UNKNOWN instead of failing the parse.
        assertEquals("GENDER_UNKNOWN", ((Enum<?>) field(user, "gender")).name());
        // The UTC timestamp is read as 1580464800000 ms since the epoch; writing it back below
        // gives the same text with milliseconds and Z.
        assertEquals(1580464800000L, ((Date) field(user, "lastLoginAt")).getTime());
        assertEquals(true, field(user, "isClient"));
        // sponsorGodfather is an attribute holding a whole nested User, not a relationship, so its
        // first name comes straight from the attributes.
        assertEquals("Bo", field(field(user, "sponsorGodfather"), "firstname"));

        // As RebuApiService.parseUser resolves them.
        HasMany<?> favorites = (HasMany<?>) field(user, "clientFavoriteDriversRelationShips");
        // Resolution follows the relationship's order d1, d2, not the included array's order d2,
        // x, d1, which is why d1's first name comes first.
        List<?> drivers = favorites.get(document);
        assertEquals(2, drivers.size());
        assertEquals("Dora", field(drivers.get(0), "firstname"));
        assertEquals("Dan", field(drivers.get(1), "firstname"));
        // The resolved list is stored on the user so that removeClientFavoriteDrivers below has
        // something to remove from.
        user.setClientFavoriteDrivers((List<User>) drivers);

        // Written back as userUpdate sends it: favourites rebuilt by removeClientFavoriteDrivers.
        user.removeClientFavoriteDrivers(0);
        // DocumentBuilder.build wraps the single resource in a Document; the produced string is
        // re-read with org.json to walk its nodes.
        JSONObject data = new JSONObject(moshi.adapter(Types.newParameterizedType(Document.class, User.class))
                .toJson(DocumentBuilder.build(user))).getJSONObject("data");
        assertEquals("User", data.getString("type"));
        JSONObject attributes = data.getJSONObject("attributes");
        assertEquals("Ana", attributes.getString("firstname"));
        assertEquals("2020-01-31T10:00:00.000Z", attributes.getString("lastLoginAt"));
        // lastname was absent from the input and stays null, and a null field is not written as an
        // attribute.
        assertFalse(attributes.has("lastname"));
        // The favourites appear only under relationships; neither the resolved list nor its
        // HasMany field is written as an attribute.
        assertFalse(attributes.has("clientFavoriteDrivers"));
        assertFalse(attributes.has("clientFavoriteDriversRelationShips"));
        assertEquals("u9", attributes.getJSONObject("sponsorGodfather").getString("id"));
        JSONObject relationships = data.getJSONObject("relationships");
        JSONArray favoriteLinks = relationships.getJSONObject("clientFavoriteDrivers").getJSONArray("data");
        // Removing index 0 dropped d1, so only d2 is left in the written relationship.
        assertEquals(1, favoriteLinks.length());
        assertEquals("d2", favoriteLinks.getJSONObject(0).getString("id"));
        // The installation relationship was never touched and is written back with its original
        // id.
        assertEquals("i1", relationships.getJSONObject("installation").getJSONObject("data").getString("id"));
    }

    @Test
    public void runRequestList() throws Exception {
        // Two run requests: r1 with a non-numeric distance, a status history and a driver, r2 with
        // only a status; meta is present but not checked.
        String json = "{\"data\":[{\"type\":\"RunRequest\",\"id\":\"r1\",\"attributes\":{\"status\":\"completed\","
                + "\"createdAt\":\"2020-01-31T10:00:00.000Z\",\"distance\":\"far\",\"estimatedTime\":600,"
                + "\"statusHistory\":[{\"status\":\"notifying\",\"at\":\"2020-01-31T10:00:00.000Z\"}]},"
                + "\"relationships\":{\"driver\":{\"data\":{\"type\":\"User\",\"id\":\"d1\"}}}},"
                + "{\"type\":\"RunRequest\",\"id\":\"r2\",\"attributes\":{\"status\":\"driverCancelled\"}}],"
                + "\"included\":[{\"type\":\"User\",\"id\":\"d1\"}],\"meta\":{\"page\":1}}";
        Document<?> document = documentAdapter(RunRequest.class).fromJson(json);

        // size counts the entries of a data array.
        assertEquals(2, document.size());
        Object first = document.get(0);
        assertEquals("COMPLETED", ((Enum<?>) field(first, "status")).name());
        // far is not a number and is read as 0.0 instead of failing.
        assertEquals(0.0, (double) field(first, "distance"), 0.0);
        assertEquals(600, field(first, "estimatedTime"));
        // A to-one relationship holds a bare ResourceIdentifier; d1 is present in included but is
        // not resolved here.
        assertEquals("d1", ((moe.banana.jsonapi2.ResourceIdentifier) field(field(first, "driver"), "data")).getId());
        assertEquals(1, ((List<?>) field(first, "statusHistory")).size());
        // RunRequest.equals: by id once there is one, by its own UUID before.
        assertEquals(first, documentAdapter(RunRequest.class).fromJson(json).get(0));
        // r1 and r2 differ by id.
        assertNotEquals(first, document.get(1));
        Resource fresh = new RunRequest();
        // Two unsaved requests differ, since each has its own UUID, yet one instance equals
        // itself.
        assertNotEquals(fresh, new RunRequest());
        assertEquals(fresh, fresh);

        // A new run request as runRequestCreate sends it: no id, no transient UUID.
        JSONObject data = new JSONObject(moshi.adapter(Types.newParameterizedType(Document.class, RunRequest.class))
                .toJson(DocumentBuilder.build(fresh))).getJSONObject("data");
        // With no id set, the id key is left out rather than written as null.
        assertFalse(data.has("id"));
        assertEquals("RunRequest", data.getString("type"));
        assertFalse(data.getJSONObject("attributes").has("internalUUID"));
        // delayed was never set but is still written as false, so its default is sent rather than
        // omitted.
        assertEquals(false, data.getJSONObject("attributes").getBoolean("delayed"));
    }

    @Test
    public void installationWithMeta() throws Exception {
        // meta holds nested config and dico objects; the attributes carry a region object and an
        // unknownAttribute array the model has no field for.
        String json = "{\"meta\":{\"config\":{\"forms\":{}},\"dico\":{\"common\":{\"ok\":\"OK\"}},\"n\":3},"
                + "\"data\":{\"id\":\"i1\",\"type\":\"Installation\",\"attributes\":{\"locale\":\"fr_FR\","
                + "\"region\":{\"city\":\"Lyon\",\"countryName\":\"France\"},\"unknownAttribute\":[1,2]}}}";
        // The unknown attribute is skipped without an error.
        Document<?> document = documentAdapter(Installation.class).fromJson(json);

        Resource installation = (Resource) document.get();
        assertEquals("i1", installation.getId());
        assertEquals("fr_FR", field(installation, "locale"));
        assertEquals("Lyon", field(field(installation, "region"), "city"));
        // rawRegion is not filled by the parse even though region was.
        assertNull(field(installation, "rawRegion"));
        // As SessionService.updateInstallation reads it.
        JSONObject meta = new JSONObject(document.getMeta().get(new StringJsonAdapter()));
        assertEquals("OK", meta.getJSONObject("dico").getJSONObject("common").getString("ok"));
        assertTrue(meta.getJSONObject("config").has("forms"));
    }

    /**
     * Builds a Moshi adapter for a Document whose data is of the given class; the parameterized
     * Type is what lets Moshi pick the resource adapter.
     */
    private <T> JsonAdapter<Document<T>> documentAdapter(Class<T> resourceClass) {
        return moshi.adapter(Types.newParameterizedType(Document.class, resourceClass));
    }

    /**
     * Reads a field by name through reflection, private ones included; getDeclaredField searches
     * only the runtime class itself, so an inherited field throws NoSuchFieldException, which is
     * why ids are read through getId.
     */
    private static Object field(Object object, String name) throws Exception {
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
