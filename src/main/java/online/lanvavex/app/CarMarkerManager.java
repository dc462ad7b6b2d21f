/*
 * Supplies map marker bitmaps for cars, using a lazily created singleton whose constructor fetches
 * a marker catalog from the backend. The catalog JSON is parsed into groups keyed by model image
 * id, each a list of image ids tagged with combined TYPE bit flags. GetMarker picks the entry
 * whose flags equal the requested value and hands its id to GetBitmap. GetBitmap tries the
 * in-memory map, then a seven-day disk cache, then the network. Both network paths block the
 * caller by waiting on the shared locker until a callback notifies it or a timeout passes, and
 * failures surface as Toasts.
 */
package online.lanvavex.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.presentation.di.Injector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarMarkerManager {
    private static final String TAG = CarMarkerManager.class.getSimpleName();
    private static CarMarkerManager car_marker_manager = null;
    /**
     * Monitor shared by both network waits and their callbacks; wait() releases it, so the
     * callback's own synchronized block can enter and notify.
     */
    private static final Object locker = new Object();

    /**
     * Entries are added only when absent and nothing in this class removes them, so a decoded
     * bitmap stays cached for the life of the process.
     */
    private static final HashMap<String, Bitmap> marker_bitmap = new HashMap<>(); // Map[marker_id => Bitmap]
    /**
     * Stays null until a response parses; fromJson also yields null for an empty markers array or
     * bad JSON, which makes the next GetModelsMarkerInfo call request the catalog again.
     */
    private static HashMap<String, List<ImageInfo>> marker_groups = null; // Map [group_id => List[ImageInfo]]

    /**
     * Bit flags OR-ed into one int: a size bit, a discount bit and a state bit, e.g.
     * SMALL|DISCOUNT|SELECTED is 1+8+32 = 41.
     */
    public enum TYPE {
        SMALL(1),
        LARGE(2),
        NO_DISCOUNT(4),
        DISCOUNT(8),
        REGULAR(16),
        SELECTED(32),
        RENTED(64),
        RENTED_AND_SELECTED(128);

        private final int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class ImageInfo {
        public final String id;
        public final int type;

        ImageInfo(int type, String id) {
            this.type = type;
            this.id = id;
        }

        /**
         * Appends the name of each set flag after a leading '|', so 41 yields
         * "|SMALL|DISCOUNT|SELECTED"; bits outside TYPE are ignored and 0 yields "|".
         */
        public static String typeToString(int type) {
            StringBuilder sb = new StringBuilder();

            sb.append('|');
            if ((type & TYPE.SMALL.value) == TYPE.SMALL.value) {
                sb.append(TYPE.SMALL.toString()).append('|');
            }
            if ((type & TYPE.LARGE.value) == TYPE.LARGE.value) {
                sb.append(TYPE.LARGE.toString()).append('|');
            }
            if ((type & TYPE.NO_DISCOUNT.value) == TYPE.NO_DISCOUNT.value) {
                sb.append(TYPE.NO_DISCOUNT.toString()).append('|');
            }
            if ((type & TYPE.DISCOUNT.value) == TYPE.DISCOUNT.value) {
                sb.append(TYPE.DISCOUNT.toString()).append('|');
            }

            if ((type & TYPE.REGULAR.value) == TYPE.REGULAR.value) {
                sb.append(TYPE.REGULAR.toString()).append('|');
            }
            if ((type & TYPE.SELECTED.value) == TYPE.SELECTED.value) {
                sb.append(TYPE.SELECTED.toString());
            }
            if ((type & TYPE.RENTED.value) == TYPE.RENTED.value) {
                sb.append(TYPE.RENTED.toString()).append('|');
            }
            if ((type & TYPE.RENTED_AND_SELECTED.value) == TYPE.RENTED_AND_SELECTED.value) {
                sb.append(TYPE.RENTED_AND_SELECTED.toString()).append('|');
            }

            return sb.toString();
        }

        @Override
        public String toString() {
            return "MarkerImage{" +
                    ", id='" + id + '\'' +
                    ", type='" + typeToString(type) + '\'' +
                    '}';
        }
    }

    /**
     * The constructor blocks while the catalog is requested, so the first call can take up to
     * about three seconds.
     */
    public static CarMarkerManager getInstance() {
        if (car_marker_manager == null) {
            car_marker_manager = new CarMarkerManager();
        }

        return car_marker_manager;
    }

    private CarMarkerManager() {
        GetModelsMarkerInfo();
    }

    /**
     * Returns the cached catalog when it is non-empty; otherwise it starts the request and waits
     * on locker for up to 3000 ms, then returns whatever marker_groups holds, which may still be
     * null.
     */
    private HashMap<String, List<ImageInfo>> GetModelsMarkerInfo() {
        if (marker_groups != null && marker_groups.size() > 0) {
            return marker_groups;
        }

        synchronized (locker) {
            // Records whether a callback fired and is used only in the log, since wait can also
            // end by timeout.
            AtomicBoolean notify = new AtomicBoolean(false);
            Injector.getInstance().provideConfigComponent().getBackendService().getCarMarkers(
                    new RestApi.ResponseCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // Assigned even when parsing fails, so a malformed response leaves the
                            // catalog null.
                            marker_groups = fromJson(response);

                            if(BuildConfig.DEBUG)PrintMarkerInfoParsedList();

                            synchronized (locker) {
                                notify.set(true);
                                locker.notify();
                            }
                        }

                        @Override
                        public void onDataNotAvailable(int errorCode, String response) {
                            synchronized (locker) {
                                notify.set(true);
                                locker.notify();
                            }
                        }
                    }
            );

            try {
                locker.wait(3000);
                Log.w(TAG, "GetModelsMarkerInfo() Wait notify[" + notify.get() + "]");
            } catch (Exception e) {
                Log.w(TAG, "GetModelsMarkerInfo() wait Exception: " + e.getMessage());
            }
        }

        return marker_groups;
    }

    /**
     * Expects an object with a "markers" array whose elements carry an "id" and optional
     * "small"/"large" objects, each with optional "noDiscount"/"discount" objects. Elements that
     * share an id append to one list. Any JSONException, or an empty array, returns null, so one
     * bad element drops the whole catalog.
     */
    public static HashMap<String, List<ImageInfo>> fromJson(String json) {
        try {
            JSONObject result = new JSONObject(json);

            HashMap<String, List<ImageInfo>> groups = new HashMap<>();
            List<ImageInfo> list;
            JSONArray markers = result.getJSONArray("markers");
            if (markers.length() == 0) return null;

            for (int jj = 0; jj < markers.length(); jj++) {
                JSONObject marker = markers.getJSONObject(jj);
                String id = marker.getString("id");
                JSONObject iterList;

                if (groups.containsKey(id)) {
                    list = groups.get(id);
                } else {
                    list = new ArrayList<>();
                    groups.put(id, list); // Сохранение нового списка для заполнения
                }

                if (!marker.isNull("small")) {
                    iterList = marker.getJSONObject("small");
                    if (!iterList.isNull("noDiscount")) {
                        // Size and discount bits are fixed here and imageInfoFromJson adds the
                        // state bit, e.g. small + discount + selected gives 1|8|32 = 41.
                        imageInfoFromJson(iterList.getJSONObject("noDiscount"), TYPE.SMALL.value | TYPE.NO_DISCOUNT.value, list);
                    }
                    if (!iterList.isNull("discount")) {
                        imageInfoFromJson(iterList.getJSONObject("discount"), TYPE.SMALL.value | TYPE.DISCOUNT.value, list);
                    }
                }

                if (!marker.isNull("large")) {
                    iterList = marker.getJSONObject("large");
                    if (!iterList.isNull("noDiscount")) {
                        imageInfoFromJson(iterList.getJSONObject("noDiscount"), TYPE.LARGE.value | TYPE.NO_DISCOUNT.value, list);
                    }
                    if (!iterList.isNull("discount")) {
                        imageInfoFromJson(iterList.getJSONObject("discount"), TYPE.LARGE.value | TYPE.DISCOUNT.value, list);
                    }
                }
            }

            return groups;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Logs every parsed entry; it is called only when BuildConfig.DEBUG is true.
     */
    private void PrintMarkerInfoParsedList() {
        if (marker_groups == null || marker_groups.size() == 0) return;

        for (HashMap.Entry<String, List<ImageInfo>> group : marker_groups.entrySet()) {
            String group_id = group.getKey();
            List<ImageInfo> list = group.getValue();
            if (list == null || list.size() <= 0) continue;

            for (int jj = 0; jj < list.size(); jj++) {
                Log.d(TAG, "getCarMarkers() onSuccess()  MarkerImage GROUP ID[" + group_id + "]" + list.get(jj).toString());
            }

        }
    }

    /**
     * Adds one entry per state key that is present and not JSON null, so an object with only
     * "regular" adds a single entry with the REGULAR bit.
     */
    private static void imageInfoFromJson(JSONObject marker, int type, List<ImageInfo> list) throws JSONException {
        if (!marker.isNull("regular")) {
            list.add(new ImageInfo(type | CarMarkerManager.TYPE.REGULAR.value, marker.getString("regular")));
        }
        if (!marker.isNull("selected")) {
            list.add(new ImageInfo(type | CarMarkerManager.TYPE.SELECTED.value, marker.getString("selected")));
        }
        if (!marker.isNull("rented")) {
            list.add(new ImageInfo(type | CarMarkerManager.TYPE.RENTED.value, marker.getString("rented")));
        }
        if (!marker.isNull("rentedAndSelected")) {
            list.add(new ImageInfo(type | CarMarkerManager.TYPE.RENTED_AND_SELECTED.value, marker.getString("rentedAndSelected")));
        }
    }

    /**
     * Returns the bitmap from memory, then from the disk cache, then from the network, caching
     * each hit in marker_bitmap. When all of these fail it shows a Toast and returns null.
     */
    private Bitmap GetBitmap(final String image_id) {
        if (marker_bitmap.containsKey(image_id)) {
            return marker_bitmap.get(image_id);
        }

        File PathDir = getCacheDir(LanvaVexApplication.Companion.getInstance().getApplicationContext());
        // Dashes in the id become underscores in the cache file name.
        final File file_path = new File(PathDir.getPath() + File.separator + image_id.replace('-', '_'));

        try {
            if (file_path.exists()) {
                Date d = new Date();
                // Age is in seconds: files younger than 604800 s (7 days) are decoded, and older
                // ones are deleted and fetched again.
                long timed_diff = (d.getTime() - file_path.lastModified()) / 1000;

                if (timed_diff < (7 * 24 * 60 * 60)) {
                    Bitmap bitmap;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(file_path.getPath(), options);

                    // A file that exists but fails to decode falls through to the network fetch.
                    if (bitmap != null) {
                        if (!marker_bitmap.containsKey(image_id)) {
                            marker_bitmap.put(image_id, bitmap);
                        }
                        return bitmap;
                    }
                } else {
                    file_path.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Collects the reason shown in the Toast; the failure callback appends to it while holding
        // locker.
        final StringBuilder error = new StringBuilder();
        synchronized (locker) {
            AtomicBoolean notify = new AtomicBoolean(false);
            Injector.getInstance().provideConfigComponent().getBackendService().getCarMarkerImage(
                    image_id,
                    new RestApi.ResponseCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] response) {
                            Bitmap bitmap;
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = false;
                            bitmap = BitmapFactory.decodeByteArray(response, 0, response.length, options);

                            if (bitmap != null) {
                                if (!marker_bitmap.containsKey(image_id)) {
                                    marker_bitmap.put(image_id, bitmap);
                                }
                            }

                            // Any existing file is removed before the new PNG is written, and this
                            // happens even when decoding failed.
                            try {
                                if (file_path.exists()) {
                                    file_path.delete();
                                }
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }

                            if (bitmap != null) {
                                // Stores the decoded bitmap re-encoded as PNG, not the raw bytes
                                // that were received.
                                try (FileOutputStream out = new FileOutputStream(file_path.getPath())) {
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            synchronized (locker) {
                                notify.set(true);
                                locker.notify();
                            }
                        }

                        @Override
                        public void onDataNotAvailable(int errorCode, String response) {
                            synchronized (locker) {
                                notify.set(true);
                                error.append("Cant load marker image: data not available");
                                locker.notify();
                            }
                        }
                    }
            );

            // Polls in 250 ms steps, giving 19 waits (wait_sec 0 through 4500, about 4.75 s in
            // total); the loop ends early only once the bitmap appears in marker_bitmap.
            int wait_sec = 0;
            while (wait_sec <= 4500) {
                try {
                    locker.wait(250);
                    wait_sec += 250;
                    if (marker_bitmap.containsKey(image_id)) {
                        return marker_bitmap.get(image_id);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "GetBitmap(" + image_id + ") Wait Exception: " + e.getMessage());
                }
                Log.w(TAG, "GetBitmap(" + image_id + ") Wait notify[" + notify.get() + "] wait_sec[" + wait_sec + "]");
            }

            // A false flag means neither callback ran during the whole wait.
            if (!notify.get()) {
                error.append("load marker image from server to long while");
            }
        }

        // Checked again after the lock is released, because a callback may have stored the bitmap
        // after the loop's last check.
        if (marker_bitmap.containsKey(image_id)) {
            return marker_bitmap.get(image_id);
        }

        if (error.length() > 0) {
            Toast.makeText(LanvaVexApplication.Companion.getInstance().getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(LanvaVexApplication.Companion.getInstance().getApplicationContext(), "Can't load Marker", Toast.LENGTH_LONG).show();
        }

        Log.w(TAG, "GetBitmap(" + image_id + ") Can't load Marker");

        return null;
    }

    /**
     * Scans for the group whose key equals the car's model image id and returns the bitmap of the
     * first entry whose flags equal selected_resource exactly, so 41 matches only a small,
     * discount, selected image. If nothing matches, it shows a Toast with the recorded error and
     * returns null.
     */
    public Bitmap GetMarker(CarData car, int selected_resource) {
        HashMap<String, List<ImageInfo>> markers_groups = GetModelsMarkerInfo();
        String err_msg = null;

        if (markers_groups == null || markers_groups.size() <= 0) {
            err_msg = "Marker image info is empty";
        } else {
            for (HashMap.Entry<String, List<ImageInfo>> group : markers_groups.entrySet()) {
                String group_id = group.getKey();
                // err_msg keeps whatever the last visited group or entry wrote, so its text
                // depends on HashMap iteration order.
                if (!group_id.equals(car.getModelImageId())) {
                    err_msg = "Model image id not found" + "\n" + group_id + "\n" + ImageInfo.typeToString(selected_resource);
                    continue;
                }
                List<ImageInfo> list = group.getValue();
                if (list == null || list.size() == 0) {
                    err_msg = "Model image ids is empty" + "\n" + group_id + "\n" + ImageInfo.typeToString(selected_resource);
                    break;
                }
                for (int jj = 0; jj < list.size(); jj++) {
                    ImageInfo marker_info = list.get(jj);
                    if (selected_resource == marker_info.type) {
                        return GetBitmap(marker_info.id);
                    }
                    err_msg = "Model image type not found" + "\n" + group_id + "\n" + ImageInfo.typeToString(selected_resource);
                }
            }
        }

        if(err_msg != null) {
            Toast.makeText(LanvaVexApplication.Companion.getInstance().getApplicationContext(), err_msg, Toast.LENGTH_LONG).show();
        }
        return null;
    }

    /**
     * Builds a "markers" folder under the app cache directory; mkdirs runs on every call and has
     * no effect when the folder already exists.
     */
    private File getCacheDir(Context context) {
        File PathDir = new File(context.getCacheDir() + File.separator + "markers");
        PathDir.mkdirs();
        return PathDir;
    }

    /**
     * Writes the bitmap as name.png in a "mapMarker" folder under the app's external pictures
     * directory, and returns early when that file already exists, so a saved image is never
     * overwritten.
     */
    public static void SaveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "mapMarker");
        dir.mkdirs();

        File file_path = new File(dir.getPath() + File.separator + name + ".png");
        if (file_path.exists()) {
            return;
        }

        try (FileOutputStream out = new FileOutputStream(file_path.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.d(TAG, "MAP MARKER PATH: SAVE [" + file_path.getPath() + "]");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
