package online.lanvavex.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The operator's custom side-menu item, from the backend's custom menu ({"items": [{"id", "title",
 * "link"}]}): the first item is shown in the drawer, and its link opens.
 */
public class SettingsController {
    private static final SettingsController instance = new SettingsController();

    private String title = "";
    private String link = "";

    public static SettingsController getInstance() {
        return instance;
    }

    /**
     * Takes the custom menu as the backend sent it; a menu without items, or one that can't be
     * read, leaves no custom item.
     */
    public synchronized void setCustomMenu(String json) {
        title = "";
        link = "";
        try {
            JSONArray items = new JSONObject(json).getJSONArray("items");
            if (items.length() > 0) {
                title = items.getJSONObject(0).optString("title");
                link = items.getJSONObject(0).optString("link");
            }
        } catch (JSONException e) {
            link = "";
        }
    }

    public synchronized boolean isShowCustomMenu() {
        return !link.isEmpty();
    }

    public synchronized String getTitle() {
        return title;
    }

    /**
     * Relative links start with '/' and are opened on the server.
     */
    public synchronized String getLink() {
        return link;
    }
}
