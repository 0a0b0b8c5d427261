package talritra.video.locker.hide.vault.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionPopup: the id reported when it is tapped, its title and an optional icon.
 */
public class QuickActionItem {
    int actionId;
    String title;
    Drawable icon;

    /**
     * icon may be null. QuickActionPopup then shows the title alone, since
     * setCompoundDrawablesWithIntrinsicBounds accepts null.
     */
    public QuickActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
