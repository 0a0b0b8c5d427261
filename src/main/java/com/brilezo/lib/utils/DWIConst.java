package com.brilezo.lib.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The library's constants and helpers.
 */
public class DWIConst {

    /**
     * This is compared with equals against a response's status, so the match is case-sensitive.
     */
    public static String SUCEESS = "success";
    public static String STR_ACC_APPLOCK = "applock";

    // For SharedPreferences; the same file as the app's Constants.PRFS_NAME
    public static String PRFS_NAME = "MyAppPrfs";
    public static String PRFS_INSTALL_COUNT = "install_count";
    public static String PRFS_INSTALLED = "installed";

    /**
     * Sets the list's height to all its rows and dividers, so it does not scroll inside the page.
     */
    public static void setListViewHeightBasedOnItems(ListView listView, Activity activity) {
        // The adapter must already be set on the list.
        ListAdapter listAdapter = listView.getAdapter();
        // Before layout the list's width is 0, so the screen width is used instead; rows are then
        // measured no wider than that.
        int width = listView.getWidth() > 0 ? listView.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);

        int count = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            // Each item inflates a fresh row with no recycled view, so the cost grows with the
            // item count.
            View item = listAdapter.getView(i, null, listView);
            // An UNSPECIFIED height spec lets each row report its full natural height.
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100 px, 2 px dividers and 8 px padding top and bottom give 300 + 4 +
        // 16 = 320. An empty adapter gives just the padding.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }

    /**
     * Sets the grid's height to all its rows (each as high as its highest cell) and their spacing.
     */
    public static void setListViewHeightBasedOnItemsGrid(GridView gridView) {
        ListAdapter listAdapter = gridView.getAdapter();
        // A column count below 1 means the grid has not been measured yet.
        if (gridView.getNumColumns() < 1) {
            // the column count is only known once the grid has been measured
            gridView.measure(View.MeasureSpec.makeMeasureSpec(gridView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        int columns = gridView.getNumColumns();
        int widthSpec = View.MeasureSpec.makeMeasureSpec(gridView.getColumnWidth(), View.MeasureSpec.AT_MOST);

        int count = listAdapter.getCount();
        // This is a ceiling division, so 7 items in 3 columns make 3 rows. The column count must
        // be at least 1 here.
        int rows = (count + columns - 1) / columns;
        int totalHeight = 0;
        for (int row = 0; row < rows; row++) {
            int rowHeight = 0;
            // The last row may be partial; min(count, ...) stops at the last item.
            for (int i = row * columns; i < Math.min(count, (row + 1) * columns); i++) {
                View item = listAdapter.getView(i, null, gridView);
                item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            totalHeight += rowHeight;
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Example: rows of 120 and 90 px with 4 px vertical spacing give 210 + 4, plus the
        // padding.
        params.height = totalHeight + gridView.getVerticalSpacing() * Math.max(0, rows - 1)
                + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }
}
