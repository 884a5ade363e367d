/*
 * Bottom sheet dialog that, each time it starts, expands the given app bar and, when asked, opens
 * the sheet fully rather than at its peek height.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

/**
 * The options bottom sheet made by OptionsSheetBuilder.
 */
public class OptionsSheetDialog extends BottomSheetDialog {
    private final AppBarLayout appBarLayout;
    private final boolean expandOnStart;

    public OptionsSheetDialog(Context context, int themeRes, AppBarLayout appBarLayout, boolean expandOnStart) {
        super(context, themeRes);
        this.appBarLayout = appBarLayout;
        this.expandOnStart = expandOnStart;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appBarLayout != null) {
            appBarLayout.setExpanded(true);
        }
        // The sheet container comes from the BottomSheetDialog layout; the null check skips
        // expansion if it is absent.
        View sheet = findViewById(android.support.design.R.id.design_bottom_sheet);
        if (expandOnStart && sheet != null) {
            BottomSheetBehavior.from(sheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
