/*
 * Holds a JSON dictionary in a JsonPath read context and persists it as one string in the default
 * shared preferences, so the constructor restores the last loaded document or falls back to an
 * empty object. loadJson replaces both the stored string and the context. Every lookup runs a
 * JsonPath expression through ctx.read and logs and swallows any read failure. Depending on the
 * getter, a failed lookup returns null, an empty map or the path text itself.
 */
package com.garmevex.roby.service.dico;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.garmevex.roby.Application;
import com.garmevex.roby.service.Services;

import java.util.LinkedHashMap;
import java.util.Set;

public class DicoService {

    private SharedPreferences mSharedPref;

    /**
     * Replaced as a whole by loadJson; no lookup changes it.
     */
    private ReadContext ctx;
    private static final String STORE_KEY = DicoService.class.getName() + "::installationId";

    public DicoService()
    {
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(Application.getContext());
        ctx = JsonPath.parse(mSharedPref.getString(STORE_KEY, "{}"));
    }

    public void loadJson(String json)
    {
        // The string is persisted before the context is replaced, so a restart restores exactly
        // the last value passed here.
        mSharedPref.edit().putString(STORE_KEY, json).apply();
        ctx = JsonPath.parse(json);
    }

    /**
     * The result type is inferred from the caller's assignment and is not checked here; a missing
     * path or any other read exception yields null.
     */
    public <T> T get(String path)
    {
        try
        {
            return ctx.read(path);
        }
        catch (Exception e)
        {
            Log.e("DICO INVALID PATH", path);
            return null;
        }
    }

    public LinkedHashMap<String, String> getVehicleBrands(){
        LinkedHashMap<String, String> autos = Services.dico().get("dico.common.lists.carBrands");
        // A missing list gives an empty map, so callers can iterate the result without a null
        // check.
        if(autos == null) autos = new LinkedHashMap<>();
        return autos;
    }
    public Set<String> getVehicleBrandKeys(){
        return getVehicleBrands().keySet();
    }

    public LinkedHashMap<String, String> getVehicleColors(){
        LinkedHashMap<String, String> values = Services.dico().get("dico.common.lists.vehicleColors");
        if(values == null) values = new LinkedHashMap<>();
        return values;
    }
    public Set<String> getVehicleColorsKeys(){
        return getVehicleColors().keySet();
    }

    public LinkedHashMap<String, String> getVehicleTrunks(){
        LinkedHashMap<String, String> values = Services.dico().get("dico.common.lists.trunkVolumes");
        if(values == null) values = new LinkedHashMap<>();
        return values;
    }
    public Set<String> getVehicleTrunkKeys(){
        return getVehicleTrunks().keySet();
    }

    public String getString(String path)
    {
        try
        {
            // A value that is not a String fails the cast inside the try and, like a missing path,
            // returns the path text: a missing "dico.a.b" returns "dico.a.b".
            return (String)ctx.read(path);
        }
        catch (Exception e)
        {
            Log.e("DICO INVALID PATH", path);
            return path;
        }
    }

    public String getStringWithReplace(String path, String what, String whatTo)
    {
        String processedString = getString(path);
        // Null only arises when the JSON value itself is null, since read failures already return
        // the path.
        if(processedString != null)
        {
            processedString = processedString.replace(what, whatTo);
        }
        else
        {
            return path;
        }
        return processedString;
    }

    public String getString(String path, String def)
    {
        try
        {
            return (String)ctx.read(path);
        }
        catch (Exception e)
        {
            Log.e("DICO INVALID PATH", path);
            // A null default falls back to the path text, the same as getString(path).
            if(def == null)
            {
                return path;
            }
            return def;
        }
    }
}
