/*
 * Builds a popup window from the quick-action layout and fills its tracks row with one text view
 * per added item. A tap on an item calls the item listener with the item's position and action id,
 * then dismisses the window, which in turn fires the dismiss listener. Both listeners are read
 * when an event occurs, so they may be set before or after items are added.
 */
package talritra.video.locker.hide.vault.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import talritra.video.locker.hide.vault.R;
import talritra.video.locker.hide.vault.model.QuickActionItem;

/**
 * A popup shown by an anchor view that lists action items (vertically when the orientation is 1)
 * and reports the tapped one to its listener, then closes.
 */
public class QuickActionPopup {
    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout tracks;
    private OnActionItemClickListener itemClickListener;
    private OnDismissListener dismissListener;

    public interface OnActionItemClickListener {
        void onItemClick(QuickActionPopup source, int pos, int actionId);
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public QuickActionPopup(Context context, int orientation) {
        this.context = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_quick_action, null);
        tracks = rootView.findViewById(R.id.tracks);
        // Any orientation other than 1 gives a horizontal row.
        tracks.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The last argument makes the window focusable, so it takes key input while it is open.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.quickActionBackground)));
        // Touches outside the window dismiss it, and that dismissal also reaches dismissListener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void addActionItem(QuickActionItem item) {
        TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_quick_action_item, tracks, false);
        itemView.setText(item.getTitle());
        itemView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        // Read before addView, so positions count from 0 in the order items are added: the third
        // item reports pos 2.
        final int pos = tracks.getChildCount();
        final int actionId = item.getActionId();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(QuickActionPopup.this, pos, actionId);
                }
                // Dismissed after the listener returns, so the listener runs while the popup is
                // still showing.
                popupWindow.dismiss();
            }
        });
        tracks.addView(itemView);
    }

    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }
}
