/*
 * Builds one ImageFragment per pager page from the source chosen by a type fixed at construction:
 * a list of URLs, a list of drawable ids, vehicle images for the run request's pricing entries, or
 * those same images with a delivery icon for non-ride entries. getCount and getItem switch on the
 * same type, so the page count matches the length of the source they read. Every fragment also
 * gets the run request, the orientation and its own index, and ImageFragment reads the pricing
 * entry at that index whatever the type.
 */
package com.garmevex.roby.fragments.carroussel;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmevex.roby.R;
import com.garmevex.roby.service.api.model.RunRequest;
import com.garmevex.roby.service.api.model.Vehicle;

import java.util.List;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read only by the URL type; a null list gives zero pages.
     */
    private List<String> urls;
    /**
     * Read only by the Ids type; a null list gives zero pages.
     */
    private List<Integer> ids;
    /**
     * Passed to every page and read directly by the two vehicle types, so it must be non-null for
     * them.
     */
    private RunRequest runRequest;
    private int orientation;
    private ImagePagerAdapterType type;

    public ImagePagerAdapter(@NonNull FragmentManager fm, ImagePagerAdapterType type, RunRequest runRequest) {
        super(fm);
        this.type = type;
        this.runRequest = runRequest;
    }

    public void setIds(List<Integer> ids) {
        this.ids = ids;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    /**
     * Only fragments created after this call get the new value.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        ImageFragment fragment = new ImageFragment();
        fragment.setOrientation(orientation);
        fragment.setRunRequest(runRequest);
        // A null list leaves the fragment with neither URL nor id, but getCount then returns 0, so
        // no page is requested.
        switch (type) {
            case ImagePagerAdapterTypeURLs:
                if (urls != null) {
                    fragment.setURL(urls.get(i));
                }
                break;

            case ImagePagerAdapterTypeIds:
                if (ids != null) {
                    fragment.setId(ids.get(i));
                }
                break;

            case ImagePagerAdapterTypeVehicles:
                // The vehicle type is parsed from the entry's name and supplies the drawable id.
                fragment.setId(Vehicle.VehicleType.getVehicleTypeFromString(runRequest.estimatedPricing[i].name).getImage());
                break;
            // Non-ride entries get ic_delivery, which ImageFragment recognises to show the
            // delivery label instead of seats.
            case ImagePagerAdapterTypeVehiclesAndDelivery:
                if (runRequest.estimatedPricing[i].runType == RunRequest.RunType.RUN_TYPE_RIDE){
                    fragment.setId(Vehicle.VehicleType.getVehicleTypeFromString(runRequest.estimatedPricing[i].name).getImage());
                } else {
                    fragment.setId(R.drawable.ic_delivery);
                }
        }
        // For every type the index must also be valid in estimatedPricing, because the fragment
        // reads that entry to fill its text.
        fragment.setPosition(i);
        return fragment;
    }

    @Override
    public int getCount() {
        switch (type) {
            case ImagePagerAdapterTypeURLs:
                return urls != null ? urls.size() : 0;
            case ImagePagerAdapterTypeIds:
                return ids != null ? ids.size() : 0;
            case ImagePagerAdapterTypeVehicles:
                // Both vehicle types give one page per pricing entry.
                return runRequest.estimatedPricing.length;
            case ImagePagerAdapterTypeVehiclesAndDelivery:
                return runRequest.estimatedPricing.length;
            default:
                return 0;
        }
    }

    /*
     * Makes the pager recreate its fragments whenever the data set changes.
     */
    @Override
    public int getItemPosition(@NonNull Object object){
        return POSITION_NONE;
    }

    public enum ImagePagerAdapterType {
        ImagePagerAdapterTypeURLs,
        ImagePagerAdapterTypeIds,
        ImagePagerAdapterTypeVehicles,
        ImagePagerAdapterTypeVehiclesAndDelivery
    }
}
