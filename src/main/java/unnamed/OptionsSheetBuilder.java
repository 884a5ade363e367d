/*
 * Collects rows for an options bottom sheet in call order and, in createDialog, turns them into a
 * vertical list of text views inside a new OptionsSheetDialog. Titles, dividers and menu items
 * share one list and are told apart by type, so the sheet shows them in the order the setters and
 * adders were called. A tapped item dismisses the dialog and then reaches the listener held by the
 * builder.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Builds the options bottom sheet: a title, dividers and menu items (id, title, icon) in the order
 * added; a tapped item closes the sheet and goes to the item click listener.
 */
public class OptionsSheetBuilder {
    public interface OnItemClickListener {
        void onItemClick(MenuItem item);
    }

    private final Context context;
    private final int themeRes;
    /**
     * Serves to create the MenuItem objects that addItem stores; the sheet draws its rows itself
     * rather than inflating this menu.
     */
    private final MenuBuilder menu;
    /** Title string ids (Integer), dividers (null) and items (MenuItem). */
    private final ArrayList<Object> rows = new ArrayList<>();
    private AppBarLayout appBarLayout;
    private boolean expandOnStart;
    private int textColor;
    private OnItemClickListener listener;

    public OptionsSheetBuilder(Context context, int themeRes) {
        this.context = context;
        this.themeRes = themeRes;
        this.menu = new MenuBuilder(context);
    }

    /** 0 is the list layout, the only one. */
    public OptionsSheetBuilder setMode(int mode) {
        return this;
    }

    /** The app bar is expanded while the sheet shows. */
    public OptionsSheetBuilder setAppBarLayout(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
        return this;
    }

    public OptionsSheetBuilder setExpandOnStart(boolean expandOnStart) {
        this.expandOnStart = expandOnStart;
        return this;
    }

    /** Colour of the title and the items (0 keeps the theme's). */
    public OptionsSheetBuilder setItemTextColor(int color) {
        this.textColor = color;
        return this;
    }

    /**
     * Adds a title row at the current position, so calling it twice, or after items, adds another
     * title there rather than replacing one.
     */
    public OptionsSheetBuilder setTitle(int titleRes) {
        rows.add(titleRes);
        return this;
    }

    public OptionsSheetBuilder addDividerItem() {
        rows.add(null);
        return this;
    }

    public OptionsSheetBuilder setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The icon may be null; the row then shows its title alone.
     */
    public OptionsSheetBuilder addItem(int id, int titleRes, Drawable icon) {
        rows.add(menu.add(Menu.NONE, id, Menu.NONE, titleRes).setIcon(icon));
        return this;
    }

    /**
     * Each call builds a fresh dialog and fresh views from the rows collected so far. Text colour
     * is read now, but the listener is read from the builder at tap time, so a listener set after
     * this call still gets the clicks.
     */
    public OptionsSheetDialog createDialog() {
        OptionsSheetDialog dialog = new OptionsSheetDialog(context, themeRes, appBarLayout, expandOnStart);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels, used as padding on every side and as the gap between icon and
        // title.
        int padding = DisplayUtils.dpToPx(context, 16);
        for (Object row : rows) {
            if (row == null) {
                View divider = new View(context);
                divider.setBackgroundColor(0x1F000000);
                // The divider spans the full width at a height of 1 pixel.
                root.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                continue;
            }
            TextView text = new TextView(context);
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER_VERTICAL);
            if (textColor != 0) {
                text.setTextColor(textColor);
            }
            if (row instanceof MenuItem) {
                MenuItem item = (MenuItem) row;
                text.setText(item.getTitle());
                text.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                text.setCompoundDrawablePadding(padding);
                text.setOnClickListener(v -> {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                });
            } else {
                // Any row that is neither null nor a MenuItem is a title string resource id;
                // unboxing selects the int overload of setText, which resolves it.
                text.setText((Integer) row);
            }
            root.addView(text);
        }
        dialog.setContentView(root);
        return dialog;
    }
}
