/*
 * Resolves Gson-read groups of package ids into full PackageFare objects taken from a list the
 * caller supplies, keeping each group's key.
 */
package com.garmevex.roby.service.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

public class SortingPackages
{
	public String name;
	public String[] subcategories;

	/**
	 * Gson fills this from the JSON key "packages"; each value is an array of package ids.
	 */
	@SerializedName("packages")
	public HashMap<String, String[]> sortedPackages;

	/**
	 * Each id is matched case-insensitively against allPackages and only the first match is kept;
	 * an unmatched id is dropped, and a key whose array is null still gets an empty list. For
	 * example, ids {"a","B"} against fares with ids "A" and "b" yield both fares, in the order of
	 * the ids.
	 */
	public HashMap<String, ArrayList<PackageFare>> getFullSortedPackages(ArrayList<PackageFare> allPackages)
	{
		HashMap<String, ArrayList<PackageFare>> hashMap = new HashMap<>();
		for (String key : sortedPackages.keySet())
		{
			ArrayList<PackageFare> packageFares = new ArrayList<>();

			if (sortedPackages.get(key) != null)
			{
				for (String idPackage : sortedPackages.get(key))
				{
					for (PackageFare fullPack : allPackages)
					{
						if (fullPack.getId().equalsIgnoreCase(idPackage))
						{
							packageFares.add(fullPack);
							break;
						}
					}
				}
			}

			hashMap.put(key, packageFares);

		}

		return hashMap;
	}
}
