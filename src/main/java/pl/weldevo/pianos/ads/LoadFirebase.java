/*
 * Keeps a local cache of cross-promotion entries and their icons, and binds them to ImageViews. On
 * an instance built with a database name, loadMoreApps reads one Realtime Database node and
 * compares each entry's version with the JSON cached in the MoreApps preferences file. It saves
 * newer entries and starts icon downloads through loadIconMoreApps, which records each downloaded
 * file's path in a per-slot preferences file. The static update methods later read that JSON and
 * those paths. They show a downloaded icon when its file exists, fall back to a bundled drawable
 * or asset otherwise, and open a store link on click.
 */
package pl.weldevo.pianos.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import pl.weldevo.appstore.DeviceChecker;
import pl.weldevo.pianounicorn.R;

@SuppressWarnings({"unused", "deprecation"})
public class LoadFirebase {

    // Bundled asset lists that updateMoreApps parses as the local fallback; getFileName picks
    // which one.
    private static final String MOREAPPS_JSON = "moreapps.json";
    private static final String MOREAPPS_SAMSUNG_JSON = "moreapps_samsung.json";
    private static final String FILE_ANDROID_ASSET = "file:///android_asset/";
    private static final String TAG = "LoadFirebase";
    private Context context;
    // Set only by the two-argument constructor; loadMoreApps and loadIconMoreApps depend on these
    // fields, so call them only on an instance built that way.
    private DatabaseReference databaseReferenceMoreApps;
    private FirebaseStorage firebaseStorage;
    // Keys under which loadIconMoreApps stores the two single-ad icon paths; they are also the
    // file-name stems of those icons, and updateOneAds and updateOneAds2 read the same keys.
    public static final String ONE_1 = "one1";
    public static final String ONE_2 = "one2";

    // Points the reference at a node named after databaseName with dots turned into semicolons,
    // because Realtime Database keys can't contain dots.
    public LoadFirebase(Context context, String databaseName) {
        this.context = context;
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        firebaseStorage = FirebaseStorage.getInstance();
        databaseReferenceMoreApps = firebaseDatabase.getReference(getPackageName(databaseName));
    }

    // Sets only the context, so isOnline works but loadMoreApps and loadIconMoreApps need the
    // other constructor.
    public LoadFirebase(Context context) {
        this.context = context;
    }

    // Logs an OpenMarketLink event tagged with the calling activity's class name and the clicked
    // package; click handlers call it after opening the store link.
    private static void reportAnalytics(Activity activity, String packageName) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        Bundle bundleAnalytics = new Bundle();
        bundleAnalytics.putString("ActivityName", activity.getLocalClassName());
        bundleAnalytics.putString("PackageName", packageName);
        mFirebaseAnalytics.logEvent("OpenMarketLink", bundleAnalytics);
    }

    // Binds the more-apps ImageViews. It always parses the bundled list first, and if that asset
    // can't be opened, no view is bound. With no cached MoreApps JSON, or when
    // DeviceChecker.isPlayFlavor() is true, only bundled icons are shown; otherwise loadFirebase
    // uses the cached entries, with the bundled list as a per-slot fallback.
    @SuppressWarnings("ConstantConditions")
    public static void updateMoreApps(ImageView[] moreAppsTable, Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstFirebase.SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences prefMoreApps = activity.getSharedPreferences(ConstFirebase
                .MOREAPPS, Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String moreAppsLists = sharedPreferences.getString("MoreApps", null);
        List<MoreAppsModel> list = null;
        InputStreamReader jsonInputStream = null;
        try {
            jsonInputStream = new InputStreamReader(
                    activity.getAssets().open(getFileName()), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (jsonInputStream != null) {
            // The TypeToken keeps the element type, so Gson builds MoreAppsModel objects rather
            // than generic maps.
            list = gson.fromJson(jsonInputStream, new TypeToken<List<MoreAppsModel>>
                    () {
            }.getType());
            try {
                jsonInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (moreAppsLists == null || DeviceChecker.isPlayFlavor()) {
                loadLocalMoreApps(moreAppsTable, activity, list);
            } else {
                loadFirebase(moreAppsTable, activity, prefMoreApps, gson,moreAppsLists, list);
            }
        }
    }

    // Binds the first single-ad slot. With nothing cached under OneAds, it shows piano_ad_image
    // linked to a fixed package. With a cached entry, it shows the icon file stored under ONE_1,
    // and clicks also report analytics. If that file is missing, for example because the download
    // never finished, it falls back as if nothing were cached.
    @SuppressWarnings("ConstantConditions")
    public static void updateOneAds(ImageView imageView, Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstFirebase.SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences prefMoreApps = activity.getSharedPreferences(ConstFirebase
                .MOREAPPS_ONE, Context.MODE_PRIVATE);
        final Gson gson = new Gson();
        String oneAds = sharedPreferences.getString("OneAds", "");
        if (oneAds.equals("")) {
            Glide.with(activity).load(Integer.valueOf(R.drawable.piano_ad_image)).into(imageView);
            imageView.setOnClickListener(view -> UtilsFirebase.openMarketLink(activity,
                    "com.example.diaryunicorn"));
        } else {
            final OneAds oneAdsKey = gson.fromJson(oneAds, OneAds.class);
            String path = prefMoreApps.getString(ONE_1, "");
            final File imageFile = new File(path);
            if (imageFile.exists()) {
                Glide.with(activity).load(imageFile).into(imageView);
                imageView.setOnClickListener(view -> {
                    UtilsFirebase.openMarketLink(activity, oneAdsKey.getPackage_name());
                    reportAnalytics(activity, oneAdsKey.getPackage_name());
                });
            } else {
                Glide.with(activity).load(Integer.valueOf(R.drawable.piano_ad_image)).into(imageView);
                imageView.setOnClickListener(view -> UtilsFirebase.openMarketLink(activity, "com.example.diaryunicorn"));
            }
        }
    }

    // Same flow as updateOneAds for the second slot, using the OneAds2 cache, the ONE_2 path key
    // and the ConstFirebase fallback image and package.
    @SuppressWarnings("ConstantConditions")
    public static void updateOneAds2(ImageView imageView, Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstFirebase.SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences prefMoreApps = activity.getSharedPreferences(ConstFirebase
                .MOREAPPS_ONE2, Context.MODE_PRIVATE);
        final Gson gson = new Gson();

        String oneAds2 = sharedPreferences.getString("OneAds2", "");
        if (oneAds2.equals("")) {
            Glide.with(activity).load(Integer.valueOf(ConstFirebase.ONE_ADS_LINK_IMAGES2)).into(imageView);
            imageView.setOnClickListener(view -> UtilsFirebase.openMarketLink(activity, ConstFirebase.ONE_ADS_PACKAGE_NAME2));
        } else {
            final OneAds oneAdsKey = gson.fromJson(oneAds2, OneAds.class);
            String path = prefMoreApps.getString(ONE_2, "");
            final File imageFile = new File(path);
            if (imageFile.exists()) {
                Glide.with(activity).load(imageFile).into(imageView);
                imageView.setOnClickListener(view -> {
                    UtilsFirebase.openMarketLink(activity, oneAdsKey.getPackage_name());
                    reportAnalytics(activity, oneAdsKey.getPackage_name());
                });
            } else {
                Glide.with(activity).load(Integer.valueOf(ConstFirebase.ONE_ADS_LINK_IMAGES2)).into(imageView);
                imageView.setOnClickListener(view -> UtilsFirebase.openMarketLink(activity, ConstFirebase.ONE_ADS_PACKAGE_NAME2));
            }
        }
    }

    // Sets the three-ads image and returns the three package names, so the caller can wire the
    // clicks; no listener is set here. The icon path is looked up by the cached entry's name, the
    // key loadIconMoreApps saved it under. If the cached entry has no icon file, the image falls
    // back to piano_ad_image and the names to the ConstFirebase defaults.
    @SuppressWarnings("ConstantConditions")
    public static String[] updateThreeAds(ImageView imageView, Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(ConstFirebase.SHAREDPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences prefMoreApps = activity.getSharedPreferences(ConstFirebase
                .MOREAPPS_THREE, Context.MODE_PRIVATE);
        final Gson gson = new Gson();

        String threeAds = sharedPreferences.getString("ThreeAds", "");
        String[] packageName;
        if (threeAds.equals("")) {
            Glide.with(activity).load(Integer.valueOf(ConstFirebase.THREE_ADS_LINK)).into(imageView);
            packageName = ConstFirebase.THREE_ADS_PACKAGE_NAME;
        } else {
            final ThreeAds threeAdsKey = gson.fromJson(threeAds, ThreeAds.class);
            String path = prefMoreApps.getString(threeAdsKey.getName(), "");
            final File imageFile = new File(path);
            String[] passName;
            if (imageFile.exists()) {
                Glide.with(activity).load(imageFile).into(imageView);
                passName = new String[]{threeAdsKey.getPackageName1(),
                        threeAdsKey.getPackageName2(), threeAdsKey.getPackageName3()};
            } else {
                Glide.with(activity).load(Integer.valueOf(R.drawable.piano_ad_image)).into(imageView);
                passName = ConstFirebase.THREE_ADS_PACKAGE_NAME;
            }
            packageName = passName;
        }
        return packageName;
    }

    // Binds view i to the bundled icon of list entry i, so the list must not have more entries
    // than moreAppsTable has views.
    private static void loadLocalMoreApps(ImageView[] moreAppsTable, Activity activity, List<MoreAppsModel> list) {
        for (int i = 0; i < list.size(); i++) {
            MoreAppsModel moreAppsModel = list.get(i);
            Glide.with(activity).load(FILE_ANDROID_ASSET + moreAppsModel.getPackageName() + ".png").into(moreAppsTable[i]);
            // Each lambda captures its own moreAppsModel, so every view opens its own slot's
            // package.
            moreAppsTable[i].setOnClickListener(view -> {
                UtilsFirebase.openMarketLink(activity, moreAppsModel.getPackageName());
                reportAnalytics(activity, moreAppsModel.getPackageName());
            });
        }
    }

    // Fills every view, so the cached array and the bundled list each need at least
    // moreAppsTable.length entries. Slot i uses the icon downloaded for cached entry i, found by
    // package name in prefMoreApps; if that file is missing, it uses bundled entry i. Neighbouring
    // slots can therefore mix downloaded and bundled apps.
    private static void loadFirebase(ImageView[] moreAppsTable, Activity activity, SharedPreferences prefMoreApps, Gson gson, String moreAppsLists, List<MoreAppsModel> list) {
        MoreAppsItem[] moreApps = gson.fromJson(moreAppsLists, MoreAppsItem[].class);
        for (int i = 0; i < moreAppsTable.length; i++) {
            final MoreAppsItem item = moreApps[i];
            String path = prefMoreApps.getString(item.getPackage_name(), "");
            final File imageFile = new File(path);
            if (imageFile.exists()) {
                Glide.with(activity).load(imageFile).into(moreAppsTable[i]);
                moreAppsTable[i].setOnClickListener(view -> {
                    UtilsFirebase.openMarketLink(activity, item.getPackage_name());
                    Log.d(TAG, "onClick: " + item.getPackage_name());
                    reportAnalytics(activity, item.getPackage_name());
                });
            } else {
                MoreAppsModel moreAppsModel = list.get(i);
                Glide.with(activity).load(FILE_ANDROID_ASSET + moreAppsModel.getPackageName() + ".png").into(moreAppsTable[i]);
                moreAppsTable[i].setOnClickListener(view -> {
                    UtilsFirebase.openMarketLink(activity, moreAppsModel.getPackageName());
                    reportAnalytics(activity, moreAppsModel.getPackageName());
                });
            }
        }
    }

    // Returns moreapps_samsung.json when DeviceChecker.isPlayFlavor() is true and moreapps.json
    // otherwise; updateMoreApps uses the same flag to skip cached data.
    private static String getFileName() {
        if (DeviceChecker.isPlayFlavor()) {
            return MOREAPPS_SAMSUNG_JSON;
        }
        return MOREAPPS_JSON;
    }

    // Turns every dot into a semicolon, so a.b.c becomes a;b;c.
    private String getPackageName(String packageName) {
        return packageName.replace(".", ";");
    }

    // True when an active network is connected or connecting; missing network info counts as
    // offline.
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    // Refreshes the caches once when online and does nothing offline. It decodes the current cache
    // first; the single-value listener then compares versions entry by entry. Single ads are
    // written back only when they change, but the MoreApps list is rewritten whenever the node
    // parses.
    public void loadMoreApps() {
        if (isOnline()) {
            SharedPreferences sharedPref = context.getSharedPreferences(ConstFirebase.SHAREDPREFERENCES, Context.MODE_PRIVATE);
            final Gson gson = new Gson();

            final String jsonMoreAppItems = sharedPref.getString("MoreApps", null);
            String jsonOneAds = sharedPref.getString("OneAds", null);
            String jsonOneAds2 = sharedPref.getString("OneAds2", null);
            String jsonThreeAds = sharedPref.getString("ThreeAds", null);

            // One-element arrays stay final for capture by the anonymous listener, yet let it swap
            // in a new entry.
            final OneAds[] localOneAds = new OneAds[1];
            final OneAds[] localOneAds2 = new OneAds[1];
            final ThreeAds[] localThreeAds = new ThreeAds[1];

            final MoreAppsItem[] localMoreAppItems;

            if (jsonMoreAppItems != null) {
                localMoreAppItems = gson.fromJson(jsonMoreAppItems, MoreAppsItem[].class);
            } else {
                // With no cache there are MOREAPPSNUMBER null slots; the jsonMoreAppItems null
                // check below then fills them without calling getVersion on a null item.
                localMoreAppItems = new MoreAppsItem[ConstFirebase.MOREAPPSNUMBER];
            }
            if (jsonOneAds != null) {
                localOneAds[0] = gson.fromJson(jsonOneAds, OneAds.class);
            } else {
                localOneAds[0] = null;
            }
            if (jsonOneAds2 != null) {
                localOneAds2[0] = gson.fromJson(jsonOneAds2, OneAds.class);
            } else {
                localOneAds2[0] = null;
            }
            if (jsonThreeAds != null) {
                localThreeAds[0] = gson.fromJson(jsonThreeAds, ThreeAds.class);
            } else {
                localThreeAds[0] = null;
            }

            databaseReferenceMoreApps.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Maps the node's moreApps property onto MoreApps; the result is null when the
                    // node holds no data.
                    MoreApps moreApps = dataSnapshot.getValue(MoreApps.class);
                    if (moreApps != null) {
                        int sizeOfMoreAppsItems = moreApps.getMoreApps().size();
                        // Stops at the shorter of the two lengths: 5 remote items and 8 empty
                        // slots fill slots 0 to 4 and leave 5 to 7 null in the saved JSON.
                        for (int i = 0; i < sizeOfMoreAppsItems && i < localMoreAppItems.length; i++) {
                            MoreAppsItem newMoreAppItem = moreApps.getMoreApps().get(i);
                            // An entry is replaced only when nothing was cached or the remote
                            // version is strictly greater, so equal versions keep the cached entry
                            // and icon.
                            if (jsonMoreAppItems == null || localMoreAppItems[i].getVersion() < newMoreAppItem.getVersion()) {
                                // The stored link is iconLink plus package name plus .png, the
                                // same URL loadIconMoreApps fetches; the file path goes to the
                                // MOREAPPS preferences keyed by package name.
                                localMoreAppItems[i] = new MoreAppsItem(
                                        newMoreAppItem.getName(), newMoreAppItem.getPackage_name(),
                                        newMoreAppItem.getIconLink() + newMoreAppItem.getPackage_name() + ConstFirebase.PNG, newMoreAppItem.getVersion());
                                loadIconMoreApps(newMoreAppItem.getIconLink(), newMoreAppItem.getPackage_name(), ConstFirebase.MOREAPPS);
                            }
                        }
                        String jsonStringMoreAppItems = gson.toJson(localMoreAppItems);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("MoreApps", jsonStringMoreAppItems);
                        editor.apply();
                    }

                    // Single ads follow the same version rule, but each icon is keyed by a fixed
                    // name rather than by package.
                    OneAds oneAds = dataSnapshot.child("oneAds").getValue(OneAds.class);
                    if (oneAds != null) {
                        if (jsonOneAds == null || localOneAds[0].getVersion() < oneAds.getVersion()) {
                            localOneAds[0] = new OneAds(oneAds.getName(), oneAds.getPackage_name(), oneAds
                                    .getIconLink() + ONE_1 + ConstFirebase.PNG, oneAds.getVersion());
                            loadIconMoreApps(oneAds
                                    .getIconLink(), ONE_1, ConstFirebase.MOREAPPS_ONE);
                            String jsonStringOneAds = gson.toJson(localOneAds[0]);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("OneAds", jsonStringOneAds);
                            editor.apply();
                        }
                    }

                    OneAds oneAds2 = dataSnapshot.child("oneAds2").getValue(OneAds.class);
                    if (oneAds2 != null) {
                        if (jsonOneAds2 == null || localOneAds2[0].getVersion() < oneAds2.getVersion()) {
                            localOneAds2[0] = new OneAds(oneAds2.getName(), oneAds2.getPackage_name(), oneAds2
                                    .getIconLink() + ONE_2 + ConstFirebase.PNG, oneAds2.getVersion());
                            loadIconMoreApps(oneAds2
                                    .getIconLink(), ONE_2, ConstFirebase.MOREAPPS_ONE2);
                            String jsonStringOneAds = gson.toJson(localOneAds2[0]);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("OneAds2", jsonStringOneAds);
                            editor.apply();
                        }
                    }

                    // The three-ads icon is named and keyed by the entry's name, which
                    // updateThreeAds uses to find the file.
                    ThreeAds threeAds = dataSnapshot.child("threeAds").getValue(ThreeAds.class);
                    if (threeAds != null) {
                        if (jsonThreeAds == null || localThreeAds[0].getVersion() < threeAds.getVersion()) {
                            localThreeAds[0] = new ThreeAds(threeAds.getPackageName1(), threeAds.getPackageName2(),
                                    threeAds.getPackageName3(), threeAds.getName(), threeAds.getIconLink() + ConstFirebase.PNG, threeAds.getVersion());
                            loadIconMoreApps(threeAds
                                    .getIconLink(), threeAds.getName(), ConstFirebase.MOREAPPS_THREE);
                            String jsonStringThreeAds = gson.toJson(localThreeAds[0]);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putString("ThreeAds", jsonStringThreeAds);
                            editor.apply();
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Failures are only logged, and the caches stay as they were.
                    Log.d(TAG, "onCancelled: " + databaseError.toString());
                }

            });
        }
    }

    // Downloads name.png from the Storage folder at iconLink into a new temp file. On success it
    // stores the file's absolute path under name in the preferences file prefMore, so readers see
    // the old path until the download completes. A malformed URL or temp-file error is logged and
    // reported to Crashlytics, not rethrown.
    public void loadIconMoreApps(String iconLink, String name, String prefMore) {
        final SharedPreferences prefMoreApps = context.getSharedPreferences(prefMore, Context.MODE_PRIVATE);
        try {
            StorageReference mImageRef = firebaseStorage.getReferenceFromUrl(iconLink + name + ConstFirebase.PNG);
            // createTempFile adds random digits to the name, so each download gets a fresh file; a
            // prefix shorter than three characters makes it throw IllegalArgumentException, which
            // is caught below.
            File localFile = File.createTempFile(name, ConstFirebase.PNG);
            mImageRef.getFile(localFile).addOnSuccessListener(taskSnapshot -> {
                SharedPreferences.Editor editor = prefMoreApps.edit();
                editor.putString(name, localFile.getAbsolutePath());
                editor.apply();
                Log.d(TAG, "loadIconMoreApps onSuccess: get images " + name);
            }).addOnFailureListener(exception -> Log.d(TAG, "loadIconMoreApps onFailure: get images " + name));
        } catch (IOException e) {
            Log.e("tester", "LoadFirebase.loadIconMoreApps", e);
            Crashlytics.log(e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.e("tester", "LoadFirebase.loadIconMoreApps", e);
            Crashlytics.log(e.getMessage());
        }
    }
}
