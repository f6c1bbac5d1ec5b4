/*
 * Builds the whole dialog once, in the constructor: the button arrays are numbered into Button
 * records, one of two builders lays out the cards, and every button's click ends in onButtonClick.
 * The builders share state with their helpers. addHeader creates extContainer and sets hasHeader,
 * and addDivider then takes the first divider placed in the same parent as headerDivider, which
 * addExtView reveals later. addExtView therefore depends on the constructor having already run
 * addHeader. isCanDismiss is reset before each listener call, so only a change made during that
 * call counts.
 */
package org.ql.bundle.views.BottomSheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of buttons shown in a dialog built in code: as an action sheet at the bottom of the
 * screen (buttons stacked, cancel apart below them) or as an alert in the middle (two buttons
 * side by side, more stacked). Extra views (a text, an input field) go between the message and
 * the buttons. After a click the listener is told, then the view closes unless the listener has
 * just called setIsCanDismiss(false); cancel always closes it. One view may be shown again.
 */
public class AlertView {

    public enum Style {
        ActionSheet,
        Alert
    }

    /**
     * Position reported for the cancel button; the numbered buttons count up from 0, so -1 never
     * collides with one of them.
     */
    public static final int CANCELPOSITION = -1;

    /**
     * Fixed opaque ARGB colours for button text, title, message, dividers and the pressed state.
     */
    private static final int COLOR_OTHERS = 0xFF007AFF;
    private static final int COLOR_DESTRUCTIVE = 0xFFFF3B30;
    private static final int COLOR_TITLE = 0xFF000000;
    private static final int COLOR_MSG = 0xFF8F8F8F;
    private static final int COLOR_DIVIDER = 0xFFDDDDDD;
    private static final int COLOR_PRESSED = 0xFFEAEAEA;

    private final Context context;
    private final Style style;
    private final OnItemClickListener onItemClickListener;
    private final Dialog dialog;
    /**
     * Cached once so that dp() converts without reading the display metrics again.
     */
    private final float density;
    /**
     * Created by addHeader while the constructor runs; addExtView uses it without a null check, so
     * it relies on construction having finished.
     */
    private LinearLayout extContainer;
    /**
     * True when a title or a message was given; addDivider reads it to decide whether the first
     * divider starts visible.
     */
    private boolean hasHeader;
    /**
     * The first divider added to the parent that holds extContainer, i.e. the line between the
     * header area and the first button; stays null when there are no numbered or cancel buttons in
     * that card.
     */
    private View headerDivider;
    /**
     * Starts true, and onButtonClick sets it true again before every listener call.
     */
    private boolean isCanDismiss = true;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        // The shorter constructors fill in COLOR_OTHERS for whichever colours they omit; here both
        // the others and the cancel text get it.
        this(COLOR_OTHERS, COLOR_OTHERS, title, msg, cancel, destructive, others, context, style, onItemClickListener);
    }

    /**
     * othersColor: text colour of the "others" buttons.
     */
    public AlertView(int othersColor, String title, String msg, String cancel, String[] destructive,
                     String[] others, Context context, Style style, OnItemClickListener onItemClickListener) {
        this(othersColor, COLOR_OTHERS, title, msg, cancel, destructive, others, context, style, onItemClickListener);
    }

    /**
     * othersColor: text colour of the "others" buttons; cancelColor: of the cancel button.
     */
    public AlertView(int othersColor, int cancelColor, String title, String msg, String cancel,
                     String[] destructive, String[] others, Context context, Style style,
                     OnItemClickListener onItemClickListener) {
        this.context = context;
        this.style = style;
        this.onItemClickListener = onItemClickListener;
        this.density = context.getResources().getDisplayMetrics().density;

        List<Button> buttons = new ArrayList<>();
        // One counter runs across both arrays, so others {"A","B"} and destructive {"D"} report
        // positions 0, 1 and 2.
        int position = 0;
        if (others != null) {
            for (String s : others) {
                buttons.add(new Button(s, position++, othersColor, false));
            }
        }
        if (destructive != null) {
            for (String s : destructive) {
                buttons.add(new Button(s, position++, COLOR_DESTRUCTIVE, false));
            }
        }
        // A null cancel label means no cancel button at all; otherwise it is the only bold button
        // and reports CANCELPOSITION.
        Button cancelButton = cancel == null ? null : new Button(cancel, CANCELPOSITION, cancelColor, true);

        dialog = new Dialog(context);
        // Must come before setContentView, because Android rejects a window feature requested
        // after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = style == Style.ActionSheet
                ? buildActionSheet(title, msg, buttons, cancelButton)
                : buildAlert(title, msg, buttons, cancelButton);
        dialog.setContentView(content);
        // Only the action sheet closes on a touch outside it; the alert needs a button.
        dialog.setCanceledOnTouchOutside(style == Style.ActionSheet);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background and zero decor padding leave only the rounded white
            // cards visible, and let the sheet use the full screen width.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            if (style == Style.ActionSheet) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                window.setGravity(Gravity.CENTER);
                // The alert is a fixed 270 dp wide, e.g. 810 px at density 3.
                window.setLayout(dp(270), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Whether the click being handled closes the view; the listener sets it in onItemClick.
     */
    public AlertView setIsCanDismiss(boolean isCanDismiss) {
        this.isCanDismiss = isCanDismiss;
        return this;
    }

    /**
     * Adds a view below the message, above the buttons.
     */
    public AlertView addExtView(View extView) {
        // extContainer starts GONE, and the first view added makes it visible. headerDivider is
        // shown as well, because the extra view now sits above the buttons even when no title or
        // message was given.
        extContainer.addView(extView);
        extContainer.setVisibility(View.VISIBLE);
        if (headerDivider != null) {
            headerDivider.setVisibility(View.VISIBLE);
        }
        return this;
    }

    private View buildActionSheet(String title, String msg, List<Button> buttons, Button cancelButton) {
        // The same 10 dp is used for the side and bottom padding and for the gap above the cancel
        // card.
        int margin = dp(10);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, 0, margin, margin);

        LinearLayout group = card();
        addHeader(group, title, msg);
        // Every numbered button shares the header's card and gets a 1 px line above it; the first
        // such line becomes headerDivider.
        for (Button b : buttons) {
            addDivider(group, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            group.addView(buttonView(b), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
        }
        root.addView(group);

        // The cancel button gets its own card below the group, separated by the margin.
        if (cancelButton != null) {
            LinearLayout cancelCard = card();
            cancelCard.addView(buttonView(cancelButton), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = margin;
            root.addView(cancelCard, lp);
        }
        return root;
    }

    private View buildAlert(String title, String msg, List<Button> buttons, Button cancelButton) {
        LinearLayout root = card();
        addHeader(root, title, msg);
        // Cancel goes first, so in the two-button row it is on the left and in a stack it is at
        // the top.
        List<Button> all = new ArrayList<>();
        if (cancelButton != null) {
            all.add(cancelButton);
        }
        all.addAll(buttons);
        // Up to two buttons share one row with weight 1 and width 0 each, so they split the width
        // equally, with a vertical 1 px line between them, e.g. [cancel | OK]. Three or more stack
        // full width at 45 dp each.
        if (all.size() <= 2) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < all.size(); i++) {
                if (i > 0) {
                    addDivider(row, 1, LinearLayout.LayoutParams.MATCH_PARENT);
                }
                row.addView(buttonView(all.get(i)), new LinearLayout.LayoutParams(0, dp(45), 1));
            }
            // With no buttons at all, neither a row nor a divider is added, and headerDivider
            // stays null.
            if (all.size() > 0) {
                addDivider(root, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                root.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            for (Button b : all) {
                addDivider(root, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                root.addView(buttonView(b), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(45)));
            }
        }
        return root;
    }

    /**
     * Title and message (each only if given) and the container for extra views.
     */
    private void addHeader(LinearLayout parent, String title, String msg) {
        int pad = dp(12);
        // Set here, before any addDivider call, because both builders call addHeader first.
        hasHeader = title != null || msg != null;
        if (title != null) {
            TextView tv = new TextView(context);
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(style == Style.Alert ? COLOR_TITLE : COLOR_MSG);
            tv.setTextSize(style == Style.Alert ? 17 : 13);
            if (style == Style.Alert) {
                tv.setTypeface(Typeface.DEFAULT_BOLD);
            }
            // When a message follows, the title's bottom padding shrinks to a third and the
            // message's top padding is 0; at density 3, pad is 36 px and becomes 12 px.
            tv.setPadding(pad, pad, pad, msg == null ? pad : pad / 3);
            parent.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (msg != null) {
            TextView tv = new TextView(context);
            tv.setText(msg);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(COLOR_MSG);
            tv.setTextSize(13);
            tv.setPadding(pad, title == null ? pad : 0, pad, pad);
            parent.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Added last in the header, so extra views land after the message and before the first
        // divider or button.
        extContainer = new LinearLayout(context);
        extContainer.setOrientation(LinearLayout.VERTICAL);
        extContainer.setVisibility(View.GONE);
        parent.addView(extContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private TextView buttonView(final Button b) {
        TextView tv = new TextView(context);
        tv.setText(b.text);
        tv.setTextColor(b.color);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        if (b.bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // StateListDrawable uses the first state set that matches, so the empty set, which matches
        // everything, must come after the pressed one.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(COLOR_PRESSED));
        bg.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        tv.setBackground(bg);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the button's own position, not its index in the layout, so cancel is -1
                // whatever its place.
                onButtonClick(b.position);
            }
        });
        return tv;
    }

    private void onButtonClick(int position) {
        // Reset first so that a false from an earlier click does not carry over. A listener that
        // calls setIsCanDismiss(false) keeps the dialog open for this click only, while cancel
        // closes it either way.
        isCanDismiss = true;
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
        if (position == CANCELPOSITION || isCanDismiss) {
            dialog.dismiss();
        }
    }

    private LinearLayout card() {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(10));
        card.setBackground(bg);
        // Clips children to the rounded outline, so a pressed button's background does not paint
        // over the card's corners.
        card.setClipToOutline(true);
        return card;
    }

    /**
     * The first divider under the header area is shown only while something is above it: a
     * title, a message or an extra view.
     */
    private void addDivider(LinearLayout parent, int width, int height) {
        View line = new View(context);
        line.setBackgroundColor(COLOR_DIVIDER);
        parent.addView(line, new LinearLayout.LayoutParams(width, height));
        // Only the first divider qualifies, and only one placed in the parent holding
        // extContainer. The vertical lines in the alert's button row fail this because the row
        // does not hold it.
        if (headerDivider == null && parent.indexOfChild(extContainer) >= 0) {
            headerDivider = line;
            // Without a title or message, the line is hidden, so the first button has no line
            // along the card's top edge.
            line.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.625 gives 26.25 + 0.5 = 26.75, cast
        // to 26.
        return (int) (value * density + 0.5f);
    }

    /**
     * One button as it is built: label, the position it reports, text colour, and whether it is
     * bold (only cancel).
     */
    private static class Button {
        final String text;
        final int position;
        final int color;
        final boolean bold;

        Button(String text, int position, int color, boolean bold) {
            this.text = text;
            this.position = position;
            this.color = color;
            this.bold = bold;
        }
    }
}
